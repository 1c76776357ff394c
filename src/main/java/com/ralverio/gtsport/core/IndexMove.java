/*
 * Pairs a source and a destination Index to describe an item moving from one position to another.
 */
package com.ralverio.gtsport.core;

public final class IndexMove {

    final Index mFromIndex;

    final Index mToIndex;

    /**
     * Neither index is checked, so null is stored as given.
     */
    public IndexMove(Index fromIndex, Index toIndex) {
        this.mFromIndex = fromIndex;
        this.mToIndex = toIndex;
    }

    public Index getFromIndex() {
        return mFromIndex;
    }

    public Index getToIndex() {
        return mToIndex;
    }

    @Override
    public String toString() {
        return "IndexMove{" +
                "mFromIndex=" +
                mFromIndex +
                "," +
                "mToIndex=" +
                mToIndex +
                "}";
    }
}
