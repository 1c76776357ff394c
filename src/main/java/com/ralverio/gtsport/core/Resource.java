package com.ralverio.gtsport.core;

/**
 * Unlike RemoteImage, this class overrides neither equals nor hashCode, so two Resources with the
 * same localRef are distinct keys.
 */
public final  class Resource {
    /**
     * Local resource reference. Must be unique aross all application resources.
     * Type and extension can be inferred from the reference.
     */
    /*package*/ final String mLocalRef;

    public Resource(
            String localRef) {
        this.mLocalRef = localRef;
    }

    /**
     * Local resource reference. Must be unique aross all application resources.
     * Type and extension can be inferred from the reference.
     */
    public String getLocalRef() { return mLocalRef; }

    @Override
    public String toString() {
        // A null localRef prints as "null".
        StringBuilder builder = new StringBuilder("Resource{");
        builder.append("mLocalRef=");
        builder.append(this.mLocalRef);
        builder.append("}");
        return builder.toString();
    }
}
