package com.draratro.snei.np.android.sso.client;

/** The ways the client can sign in. */
public enum SsoType {
    /**
     * Declaration order does not set the preference; the specs list gives that.
     */
    ACCOUNT_MANAGER,
    SSO_SERVICE,
    WEB_BROWSER,
    INAPP_WEBVIEW
}
