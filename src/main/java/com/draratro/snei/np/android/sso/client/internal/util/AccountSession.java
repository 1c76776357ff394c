package com.draratro.snei.np.android.sso.client.internal.util;

import java.util.UUID;

/**
 * The account the client last served on this phone. A new account gets a new device id, which
 * tells the token store which tokens belong to the current account.
 */
public final class AccountSession {

	private static final AccountSession current = new AccountSession();

	private String accountName = null;
	/**
	 * A device id exists before any account is seen. The first match replaces it.
	 */
	private String deviceId = UUID.randomUUID().toString();

	private AccountSession() {
	}

	public static AccountSession current() {
		return current;
	}

	public synchronized String deviceId() {
		return deviceId;
	}

	/**
	 * True when the name is the session's account. A session with no account yet takes this one
	 * and starts a new device id.
	 */
	public synchronized boolean matches(String account) {
		if (accountName == null) {
			accountName = account;
			deviceId = UUID.randomUUID().toString();
			return true;
		}
		// Once an account is set it never changes here; a different or null name only returns
		// false. Taking a null name leaves the session empty, so the next call starts yet another
		// device id.
		return accountName.equals(account);
	}
}
