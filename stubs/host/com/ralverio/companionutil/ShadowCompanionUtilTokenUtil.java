package com.ralverio.companionutil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library libscecompanionutil (CompanionUtilTokenUtil.sceInvert and
 * sceConvert), which cannot be had. It decodes nothing: each call returns an opaque marker made
 * from the argument's hash, never the hidden value.
 */
@Implements(className = "com.ralverio.companionutil.CompanionUtilTokenUtil", isInAndroidSdk = false)
public class ShadowCompanionUtilTokenUtil {

    @Implementation
    protected static String sceInvert(String token) {
        return marker(token);
    }

    @Implementation
    protected static String sceConvert(String token) {
        return marker(token);
    }

    private static String marker(String token) {
        return "stub" + Integer.toHexString(String.valueOf(token).hashCode());
    }
}
