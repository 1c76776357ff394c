package com.draratro.snei.np.android.sso.share.oauth.exception;

/** An activity ended the request with a reason code that is not a plain cancel. */
public class NpamReasonCodeException extends Exception {
	private final int reasonCode;

	public NpamReasonCodeException(int reasonCode) {
		// The code is in the message, so logs show it without a call to getReasonCode.
		super("reasonCode=" + reasonCode);
		this.reasonCode = reasonCode;
	}

	public int getReasonCode() {
		return reasonCode;
	}
}
