/*
 * Enum of three completion outcomes: do nothing, reset inputs, or dismiss.
 */
package com.ralverio.gtsport.core;

public enum CompletionBehavior {
    NONE,
    RESET_INPUTS,
    DISMISS,
}
