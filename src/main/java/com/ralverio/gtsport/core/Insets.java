/*
 * Immutable value holding four edge insets as signed bytes, so each side lies in -128 to 127;
 * toString prints them in top, left, bottom, right order.
 */
package com.ralverio.gtsport.core;

/**
  * Space between contents and borders.
  * 
*/
public final class Insets {
    /** Top measurement. */
    final byte mTop;

    /** Left measurement. */
    final byte mLeft;

    /** Bottom measurement. */
    final byte mBottom;

    /** Right measurement. */
    final byte mRight;

    /**
     * Argument order is top, left, bottom, right, not clockwise; e.g. new
     * Insets((byte)4,(byte)8,(byte)2,(byte)8) prints Insets{mTop=4,mLeft=8,mBottom=2,mRight=8}.
     */
    public Insets(byte top, byte left, byte bottom, byte right) {
        this.mTop = top;
        this.mLeft = left;
        this.mBottom = bottom;
        this.mRight = right;
    }

    public byte getBottom() {
        return mBottom;
    }

    public byte getLeft() {
        return mLeft;
    }

    public byte getRight() {
        return mRight;
    }

    public byte getTop() {
        return mTop;
    }

    @Override
    public String toString() {
        return "Insets{" +
                "mTop=" + mTop +
                ",mLeft=" + mLeft +
                ",mBottom=" + mBottom +
                ",mRight=" + mRight +
                "}";
    }
}
