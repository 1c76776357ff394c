package com.ralverio.gtsport.core;

/**
  * Complete model instance identifier. This encapsulates
  * a specific _version_ of a model.
  * 
*/
public final class ModelInstanceId {
    /** The model identifier.
      * 
    */
    final ModelId mModelId;

    /** Version of a model value.
      * 
    */
    final int mVersion;

    /**
     * With no equals defined, two instance ids compare by reference. To match a model and version,
     * compare getModelId and getVersion.
     */
    public ModelInstanceId(ModelId modelId, int version) {
        this.mModelId = modelId;
        this.mVersion = version;
    }

    public ModelId getModelId() {
        return mModelId;
    }

    public int getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return "ModelInstanceId{" +
                "mModelId=" + mModelId +
                ",mVersion=" + mVersion +
                "}";
    }
}
