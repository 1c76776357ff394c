/*
 * Enum naming eighteen style-guide color roles, from activity indicator to text input border. The
 * constants carry no values; each only names a role.
 */
package com.ralverio.gtsport.core;

/**
 * Color info as specified by Style guide.
 */
public enum ColorType {
    ACTIVITY_INDICATOR,
    BACKGROUND,
    BORDER,
    CONTENT_TYPE,
    COUNTER_BACKGROUND,
    COUNTER_TEXT,
    IMAGE_BACKGROUND,
    INFO_BACKGROUND,
    LIGHT_TEXT,
    OVERLAY_BACKROUND,
    SEPARATOR,
    SYSTEM_NAVIGATION_BACKGROUND,
    SYSTEM_STATUS_BACKGROUND,
    TOP_NAVIGATION_BACKGROUND,
    TOP_NAVIGATION_CONTENT,
    TEXT,
    TEXT_INPUT_BACKGROUND,
    TEXT_INPUT_BORDER,
}
