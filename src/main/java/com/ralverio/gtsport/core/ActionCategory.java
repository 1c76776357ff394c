package com.ralverio.gtsport.core;

/**
 * Category of an action.
 *
 * Categories define the appearance of an action and it's emphasis:
 * primary actions are highlighted.  Cautionary notes need to be highlighted in a different manner.
 * Actions can also be a toggle, shown according to the action's 'selected' status.
 */
public enum ActionCategory {
    NORMAL,

    PRIMARY,

    /**
     * Button with just an icon
     */
    PRIMARY_ICON,
    PRIMARY_TOGGLE,

    /**
     * Reordering these constants changes their ordinal() values and compareTo order.
     */
    CAUTION,
}
