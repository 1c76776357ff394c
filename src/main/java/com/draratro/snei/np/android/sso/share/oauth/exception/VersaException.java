package com.draratro.snei.np.android.sso.share.oauth.exception;

/** An error answered by the sign-in service. */
public class VersaException extends Exception {
}
