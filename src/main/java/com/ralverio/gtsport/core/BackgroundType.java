package com.ralverio.gtsport.core;

/**
 * Type of background: light or dark.
 */
public enum BackgroundType {
    /**
     * Reordering these constants changes their ordinal() values and compareTo order.
     */
    LIGHT_BACKGROUND,
    DARK_BACKGROUND,
}
