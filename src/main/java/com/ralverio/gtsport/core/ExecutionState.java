/*
 * Lifecycle states that a Core is created in, promoted to or demoted to.
 */
package com.ralverio.gtsport.core;

public enum ExecutionState {
    TERMINATING,
    BACKGROUND,
    INACTIVE,
    ACTIVE
}
