package com.draratro.snei.np.android.sso.client;

/** The provider app is installed but too old for the route. */
public class InsufficientApkCapabilityException extends Exception {
    public InsufficientApkCapabilityException(String versionName, SsoType type) {
        // The message names the installed version and the route that needs more.
        super("Insufficient APK capability. version=" + versionName + ", type=" + type);
    }
}
