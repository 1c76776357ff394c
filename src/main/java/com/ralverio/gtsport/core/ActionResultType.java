/*
 * Enum of the five result kinds that an ActionResult carries as its type.
 */
package com.ralverio.gtsport.core;

public enum ActionResultType {
    NO_OP,
    DISPLAY_SCREEN,
    DISPLAY_SCREEN_MODAL,
    DISPLAY_CARD_MODAL,
    DISMISS_MODAL,
}
