/*
 * Holds a model's locator, ModelType and string parameter map as final fields set once in the
 * constructor, with getters and a toString.
 */
package com.ralverio.gtsport.core;

import java.util.HashMap;

/**
  * Complete model identification descriptor.
  * 
*/
public class ModelIdBase {
    /** The model locator.
      * 
    */
    final String mLocator;

    /** The model type.
      * 
    */
    final ModelType mType;

    /** Parameters used in creating identifier.
      * 
    */
    final HashMap<String,String> mParameters;

    public ModelIdBase(String locator, ModelType type, HashMap<String,String> parameters) {
        this.mLocator = locator;
        this.mType = type;
        // The map reference is stored as given and returned as is by getParameters(), so later
        // changes to that map by any holder show through; final fixes only the reference.
        this.mParameters = parameters;
    }

    public String getLocator() {
        return mLocator;
    }

    public HashMap<String,String> getParameters() {
        return mParameters;
    }

    public ModelType getType() {
        return mType;
    }

    @Override
    public String toString() {
        // The label reads ModelIdBase even for a ModelId, because ModelId does not override
        // toString.
        return "ModelIdBase{" +
                "mLocator=" + mLocator +
                ",mType=" + mType +
                ",mParameters=" + mParameters +
                "}";
    }
}
