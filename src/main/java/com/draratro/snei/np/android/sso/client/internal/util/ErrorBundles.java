package com.draratro.snei.np.android.sso.client.internal.util;

import android.os.Bundle;

/**
 * Turns a failed response into a result bundle: "booleanResult" false and the OAuth error
 * fields ("error", "error_description", "error_code") under the keys the result reader uses
 * ("RhP", "pob", "Lqz"), with the HTTP status the error stands for ("ndb").
 */
public final class ErrorBundles {

	private ErrorBundles() {
	}

	public static Bundle toBundle(Bundle response) {
		// The copy keeps every response field; the mapped keys are added on top.
		Bundle bundle = new Bundle(response);
		bundle.putBoolean("booleanResult", false);

		String error = response.getString("error");
		// Without an "error" field only booleanResult false is added.
		if (error != null) {
			bundle.putString("RhP", error);
			bundle.putString("pob", response.getString("error_description", ""));
			bundle.putInt("ndb", httpStatusOf(error));
			try {
				// A missing code parses "" and throws, so "Lqz" is left unset.
				bundle.putInt("Lqz", Integer.parseInt(response.getString("error_code", "")));
			} catch (NumberFormatException e) {
				// No numeric error code; the reader's default stays.
			}
		}
		return bundle;
	}

	/** The HTTP status of an authorization server's error (RFC 6749 4.1.2.1). */
	private static int httpStatusOf(String error) {
		if ("temporarily_unavailable".equals(error)) {
			return 503;
		} else if ("server_error".equals(error)) {
			return 500;
		}
		// Any other error, such as "invalid_request", counts as a client error.
		return 400;
	}
}
