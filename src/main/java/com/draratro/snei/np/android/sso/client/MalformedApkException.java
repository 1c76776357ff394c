package com.draratro.snei.np.android.sso.client;

/** The provider app is installed but can't be trusted or read. */
public class MalformedApkException extends Exception {
    public MalformedApkException() {
        // The message is fixed; the exception holds no other state.
        super("Malformed APK.");
    }
}
