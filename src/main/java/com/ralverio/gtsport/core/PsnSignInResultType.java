/*
 * Outcome reported to PsnSignInHandler.onComplete: success, failure or cancellation.
 */
package com.ralverio.gtsport.core;

public enum PsnSignInResultType {
    OK,
    FAIL,
    CANCEL;
}
