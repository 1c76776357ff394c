package com.draratro.snei.np.android.sso.client;

/** The delegate has been invalidated or disposed. */
public class InvalidInstanceException extends Exception {
    public InvalidInstanceException() {
        // The message is fixed; the exception holds no other state.
        super("The instance is no longer valid.");
    }
}
