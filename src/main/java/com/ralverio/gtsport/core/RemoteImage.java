package com.ralverio.gtsport.core;

import java.util.ArrayList;

/** Referenced remote image */
public final  class RemoteImage {
    /**
     * Multiply the image with this aspect ratio to arrive at the desired
     * height.
     */
    /*package*/ final float mAspectRatio;

    /**
     * URL to the remote resource. WARNING: to be depreacted in favor of urls.
     */
    /*package*/ final String mUrl;

    /** Available urls to remote resources. */
    /*package*/ final ArrayList<String> mUrls;

    /**
     * Local resource reference. Must be unique aross all application resources.
     * Type and extension can be inferred from the reference.
     */
    /*package*/ final String mLocalRef;

    /**
     * Experimental: icon to use w/o contacting the server. If not set, use a placeholder.
     */
    /*package*/ final Integer mIcon;

    /**
     * Experimental: placeholder to display with ListText().text(title[0])
     */
    /*package*/ final String mTitle;

    /**
     * urls must be non-null, because equals and hashCode call its methods directly. The other
     * reference fields may be null.
     */
    public RemoteImage(
            float aspectRatio,
            String url,
            ArrayList<String> urls,
            String localRef,
            Integer icon,
            String title) {
        this.mAspectRatio = aspectRatio;
        this.mUrl = url;
        this.mUrls = urls;
        this.mLocalRef = localRef;
        this.mIcon = icon;
        this.mTitle = title;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(other instanceof RemoteImage)) {
            return false;
        }
        RemoteImage o = (RemoteImage) other;
        // Two nullable fields match when both are null; otherwise the receiver's value decides
        // through equals.
        return this.mAspectRatio == o.mAspectRatio
                && ((this.mUrl == null && o.mUrl == null) || (this.mUrl != null && this.mUrl.equals(o.mUrl)))
                && this.mUrls.equals(o.mUrls)
                && ((this.mLocalRef == null && o.mLocalRef == null) || (this.mLocalRef != null && this.mLocalRef.equals(o.mLocalRef)))
                && ((this.mIcon == null && o.mIcon == null) || (this.mIcon != null && this.mIcon.equals(o.mIcon)))
                && ((this.mTitle == null && o.mTitle == null) || (this.mTitle != null && this.mTitle.equals(o.mTitle)));
    }

    /**
     * Multiply the image with this aspect ratio to arrive at the desired
     * height.
     */
    public float getAspectRatio() { return mAspectRatio; }

    /**
     * Experimental: icon to use w/o contacting the server. If not set, use a placeholder.
     */
    public Integer getIcon() { return mIcon; }

    /**
     * Local resource reference. Must be unique aross all application resources.
     * Type and extension can be inferred from the reference.
     */
    public String getLocalRef() { return mLocalRef; }

    /**
     * Experimental: placeholder to display with ListText().text(title[0])
     */
    public String getTitle() { return mTitle; }

    /**
     * URL to the remote resource. WARNING: to be depreacted in favor of urls.
     */
    public String getUrl() { return mUrl; }

    /** Available urls to remote resources. */
    public ArrayList<String> getUrls() { return mUrls; }

    @Override
    public int hashCode() {
        int __result = 17;
        // floatToIntBits turns the float into an int for hashing; for example, 1.0f contributes
        // 0x3F800000.
        __result = 31 * __result + Float.floatToIntBits(this.mAspectRatio);
        // Each field folds in as 31*result + h, with h = 0 for null. Two fields give 31*(31*17 +
        // h1) + h2, and int overflow wraps silently.
        __result = 31 * __result + (this.mUrl == null ? 0 : this.mUrl.hashCode());
        __result = 31 * __result + this.mUrls.hashCode();
        __result = 31 * __result + (this.mLocalRef == null ? 0 : this.mLocalRef.hashCode());
        __result = 31 * __result + (this.mIcon == null ? 0 : this.mIcon.hashCode());
        __result = 31 * __result + (this.mTitle == null ? 0 : this.mTitle.hashCode());
        return __result;
    }

    @Override
    public String toString() {
        // Null fields print as "null"; urls prints through ArrayList.toString.
        StringBuilder builder = new StringBuilder("RemoteImage{");
        builder.append("mAspectRatio=");
        builder.append(this.mAspectRatio);
        builder.append(",mUrl=");
        builder.append(this.mUrl);
        builder.append(",mUrls=");
        builder.append(this.mUrls);
        builder.append(",mLocalRef=");
        builder.append(this.mLocalRef);
        builder.append(",mIcon=");
        builder.append(this.mIcon);
        builder.append(",mTitle=");
        builder.append(this.mTitle);
        builder.append("}");
        return builder.toString();
    }
}
