package com.draratro.snei.np.android.sso.client;

/** Global settings read by the client when it builds its delegates. */
public final class SsoClientConfiguration {
    /**
     * Volatile, so a new attribute set on one thread is seen by readers on another.
     */
    private static volatile SsoClientAttribute attribute = new SsoClientAttribute();

    private SsoClientConfiguration() {
    }

    public static void setAttribute(SsoClientAttribute newAttribute) {
        // A null resets to the default, so getAttribute never returns null.
        attribute = newAttribute != null ? newAttribute : new SsoClientAttribute();
    }

    public static SsoClientAttribute getAttribute() {
        return attribute;
    }
}
