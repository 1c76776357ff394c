package com.draratro.snei.np.android.sso.client;

/** No spec names a route that is available on this phone. */
public class InvalidSsoTypeException extends Exception {
    public InvalidSsoTypeException() {
        // The message is fixed; the exception holds no other state.
        super("No available SSO type.");
    }
}
