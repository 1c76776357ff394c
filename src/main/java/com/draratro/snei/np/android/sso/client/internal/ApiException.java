package com.draratro.snei.np.android.sso.client.internal;

import android.os.Bundle;

/**
 * A response that is not a success, carried whole so Request.errorToBundle can turn it into an
 * error result.
 */
public class ApiException extends Exception {
	private final Bundle extras;

	public ApiException(Bundle extras) {
		// The message names only the keys of the response, not their values.
		super("API error: " + extras.keySet());
		this.extras = extras;
	}

	public Bundle getExtras() {
		return extras;
	}
}
