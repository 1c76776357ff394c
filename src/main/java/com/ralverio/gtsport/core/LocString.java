package com.ralverio.gtsport.core;

/**
  * Localization string pair.
  * 
  * Identifies a localization key and a default string value.
  * 
*/
public final class LocString {
    /** Localization key.
      * 
    */
    final String mLocKey;

    /** Default string value.
      * 
    */
    final String mValue;

    /**
     * The key and its default text are stored as given; neither is checked for null.
     */
    public LocString(String locKey, String value) {
        this.mLocKey = locKey;
        this.mValue = value;
    }

    public String getLocKey() {
        return mLocKey;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "LocString{" +
                "mLocKey=" + mLocKey +
                ",mValue=" + mValue +
                "}";
    }
}
