package com.ralverio.gtsport.core;

/**
 * Enum provides state of action invocation.
 */
public enum ActionInvocationState {
    /**
     * Reordering these constants changes their ordinal() values and compareTo order.
     */
    DEFAULT,
    RUNNING,
    ERROR,
    SUCCESS,
}
