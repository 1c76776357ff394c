package com.draratro.snei.np.android.sso.client;

/** The sign-on client: picks a delegate and turns its state changes into events. */
public class SsoClientManager {

    /** Events handed to {@link OnExternalSsoEventListener}. */
    public enum SsoEventType {
        INSTANCE_INVALIDATED,
        ACCOUNT_SIGNED_OUT
    }
}
