/*
 * Immutable length of time in milliseconds; an int caps it at 2,147,483,647 ms, about 24.8 days.
 */
package com.ralverio.gtsport.core;

public final class Duration {

    final int mMilliseconds;

    public Duration(int milliseconds) {
        this.mMilliseconds = milliseconds;
    }

    public int getMilliseconds() {
        return mMilliseconds;
    }

    @Override
    public String toString() {
        return "Duration{" +
                "mMilliseconds=" +
                mMilliseconds +
                "}";
    }
}
