package com.ralverio.companionutil;

/**
 * Token utility class.
 */
public class CompanionUtilTokenUtil {

    static {
        // Loads the native library when the class initialises. The native methods cannot run until
        // it has loaded.
        System.loadLibrary("scecompanionutil");
    }

    private static final String TAG = CompanionUtilTokenUtil.class
            .getSimpleName();

    /**
     * Inverted cryptographically original token to the encrypted token.
     *
     * @param token token.
     * @return Inverted token.
     */
    public static String invert(String token) {
        // Only a fixed message is logged, never the token or its result.
        String invertedToken = sceInvert(token);

        // token values are not written to the log
        CompanionUtilLogUtil.info(TAG + ":invert", "token inverted");

        return invertedToken;
    }

    /**
     * Implemented in the native library loaded above.
     */
    public static native String sceInvert(String token);

    public static native String sceConvert(String token);


}
