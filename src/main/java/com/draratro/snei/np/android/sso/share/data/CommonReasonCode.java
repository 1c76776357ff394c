package com.draratro.snei.np.android.sso.share.data;

/**
 * Reason codes an activity may return with RESULT_CANCELED. A common one is a plain cancel; any
 * other is reported as an error.
 */
public final class CommonReasonCode {

	/** The user left the sign-in. */
	public static final int CANCELED = -2146500607;

	private CommonReasonCode() {
	}

	public static boolean isCommon(int reasonCode) {
		// Adding a code here turns it from an error into a plain cancel.
		return reasonCode == CANCELED;
	}
}
