/*
 * Immutable wrapper for a count of seconds since the epoch, stored as a signed int. It cannot
 * exceed 2147483647, and negative values are accepted without a check.
 */
package com.ralverio.gtsport.core;

/** A point in time */
public final class Timepoint {
    /*package*/ final int mSecondsSinceEpoch;

    public Timepoint(int secondsSinceEpoch) {
        this.mSecondsSinceEpoch = secondsSinceEpoch;
    }

    /** Seconds since epoch */
    public int getSecondsSinceEpoch() {
        return mSecondsSinceEpoch;
    }

    @Override
    public String toString() {
        return "Timepoint{" +
                "mSecondsSinceEpoch=" + mSecondsSinceEpoch +
                "}";
    }
}
