/*
 * Tagged value whose type is one of FLOAT, INT or STRING, matching its three value fields, with
 * mFloatDp kept beside the float. All fields are boxed and can be null. The constructor stores
 * them as given, without checking them against the type.
 */
package com.ralverio.gtsport.core;

public final class BoxValue {
    final BoxValueType mType;
    final Float mFloatVal;
    final Byte mFloatDp;
    final Integer mIntVal;
    final String mStringVal;

    public BoxValue(
            BoxValueType type,
            Float floatVal,
            Byte floatDp,
            Integer intVal,
            String stringVal) {
        this.mType = type;
        this.mFloatVal = floatVal;
        this.mFloatDp = floatDp;
        this.mIntVal = intVal;
        this.mStringVal = stringVal;
    }

    public Byte getFloatDp() {
        return mFloatDp;
    }

    public Float getFloatVal() {
        return mFloatVal;
    }

    public Integer getIntVal() {
        return mIntVal;
    }

    public String getStringVal() {
        return mStringVal;
    }

    public BoxValueType getType() {
        return mType;
    }

    @Override
    public String toString() {
        // Prints every field, so null fields show as "null" in the debug text.
        return "BoxValue{" +
            "mType=" + mType +
            "," + "mFloatVal=" + mFloatVal +
            "," + "mFloatDp=" + mFloatDp +
            "," + "mIntVal=" + mIntVal +
            "," + "mStringVal=" + mStringVal +
            "}";
    }
}
