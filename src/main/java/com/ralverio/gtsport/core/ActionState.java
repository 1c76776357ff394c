/*
 * Five display states; only DISABLED has no highlighted variant here.
 */
package com.ralverio.gtsport.core;

public enum ActionState {
    NORMAL,
    NORMAL_HIGHLIGHTED,
    SELECTED,
    SELECTED_HIGHLIGHTED,
    DISABLED,
}
