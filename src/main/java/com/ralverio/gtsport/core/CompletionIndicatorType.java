package com.ralverio.gtsport.core;

/**
 * Type of completion indicator.
 *
 * This indicates the category of completion indicator.
 */
public enum CompletionIndicatorType {
    /**
     * Reordering these constants changes their ordinal() values and compareTo order.
     */
    ACHIEVEMENT,
    /* Driver rating */
    DRIVER_RATING,
    /* Profile level */
    LEVEL,
    /* Sportsmanship rating */
    SPORTSMANSHIP_RATING,
}
