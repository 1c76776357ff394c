/*
 * Holds one boolean flag, false at start. trySet and tryClear test and change it under the
 * object's lock and return true only for the call that actually changed it, so of several racing
 * callers only one wins each transition.
 */
package com.ralverio.companionutil;

public final class SessionState {
    private boolean flag;

    /* package */final boolean isTrue() {
        return this.flag == true;
    }

    /* package */final boolean isFalse() {
        return this.flag == false;
    }

    /* package */final boolean trySet() {
        synchronized (this) {
            if (!flag) {
                this.flag = true;
                return true;
            }
            return false;
        }
    }

    /* package */final boolean tryClear() {
        synchronized (this) {
            if (flag) {
                this.flag = false;
                return true;
            }
            return false;
        }
    }

    /**
     * Convert to String.
     * 
     * @return String
     */
    @Override
    public final String toString() {
        if (isTrue()) {
            return "True";
        }
        return "False";
    }
}
