/*
 * Immutable set of three button colors held as ints: background, content and outline, each read
 * through a getter.
 */
package com.ralverio.gtsport.core;

public final class ButtonAppearance {
    /**
     * Background fill color; the int is stored and returned unchanged, and no color format is
     * checked here.
     */
    final int mBackgroundColor;

    // color of titles, icons, checkmark when selected
    final int mContentColor;

    // color of the outline/border
    final int mOutlineColor;

    public ButtonAppearance(
            int backgroundColor,
            int contentColor,
            int outlineColor) {
        this.mBackgroundColor = backgroundColor;
        this.mContentColor = contentColor;
        this.mOutlineColor = outlineColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getContentColor() {
        return mContentColor;
    }

    public int getOutlineColor() {
        return mOutlineColor;
    }

    @Override
    public String toString() {
        // Prints the colors as decimal ints, not hex, because plain string concatenation of an int
        // is used.
        return "ButtonAppearance{" +
            "mBackgroundColor=" + mBackgroundColor +
            "," + "mContentColor=" + mContentColor +
            "," + "mOutlineColor=" + mOutlineColor +
            "}";
    }
}
