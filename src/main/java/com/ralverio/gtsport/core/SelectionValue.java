/*
 * Immutable pair of an int id and a BoxValue; SelectionInput.values returns a list of these as its
 * choices.
 */
package com.ralverio.gtsport.core;

/** An input value */
public final class SelectionValue {
    /*package*/ final int mId;

    /*package*/ final BoxValue mValue;

    public SelectionValue(int id, BoxValue value) {
        this.mId = id;
        this.mValue = value;
    }

    /** Custom identifier */
    public int getId() {
        return mId;
    }

    /** Custom BoxValue */
    public BoxValue getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        // A null value prints as null; for example, id 2 gives SelectionValue{mId=2,mValue=null}.
        return "SelectionValue{" +
                "mId=" + mId +
                ",mValue=" + mValue +
                "}";
    }
}
