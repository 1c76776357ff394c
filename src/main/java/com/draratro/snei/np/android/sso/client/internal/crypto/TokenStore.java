package com.draratro.snei.np.android.sso.client.internal.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.draratro.snei.np.android.sso.client.SsoType;

/**
 * The last token a route obtained, kept in the app's private preferences (one store per SSO
 * type) with the client id, scope and device id it was issued for.
 */
public class TokenStore {

	private final SharedPreferences preferences;

	public TokenStore(Context context, SsoType type) {
		// One preferences file per type name, for example "sso_token_WEB_BROWSER".
		preferences = context.getApplicationContext().getSharedPreferences("sso_token_" + type.name(),
				Context.MODE_PRIVATE);
	}

	/** Keeps a successful result bundle's token, id token, expiry ("SRQ") and digest. */
	public void save(String clientId, String scope, String deviceId, Bundle result) {
		// Cleared first, so no field of an older token survives. A result without "SRQ" stores 0,
		// and load treats it as already expired.
		preferences.edit().clear()
				.putString("clientId", clientId)
				.putString("scope", scope)
				.putString("deviceId", deviceId)
				.putString("authtoken", result.getString("authtoken"))
				.putString("V4e", result.getString("V4e"))
				.putLong("SRQ", result.getLong("SRQ"))
				.putString("pl1", result.getString("pl1"))
				.apply();
	}

	/**
	 * The stored token as a successful result bundle, or null when none is stored for this client
	 * id and scope or it has expired.
	 */
	public Bundle load(String clientId, String scope) {
		String token = preferences.getString("authtoken", null);
		// An expiry at or before now counts as expired. A token is returned only for the same
		// client id and scope it was saved with.
		if (token == null || !clientId.equals(preferences.getString("clientId", null))
				|| !scope.equals(preferences.getString("scope", null))
				|| preferences.getLong("SRQ", 0) <= System.currentTimeMillis()) {
			return null;
		}
		Bundle result = new Bundle();
		// Marked as a success, so callers treat a stored token like a fresh one.
		result.putBoolean("booleanResult", true);
		result.putString("authtoken", token);
		result.putString("V4e", preferences.getString("V4e", null));
		result.putLong("SRQ", preferences.getLong("SRQ", 0));
		result.putString("pl1", preferences.getString("pl1", null));
		return result;
	}

	public void clear() {
		preferences.edit().clear().apply();
	}

	public void clearIfNotMatching(String deviceId) {
		// A store with no device id passes, since the default is the given id itself. Only a
		// different stored id clears it.
		if (!deviceId.equals(preferences.getString("deviceId", deviceId))) {
			clear();
		}
	}
}
