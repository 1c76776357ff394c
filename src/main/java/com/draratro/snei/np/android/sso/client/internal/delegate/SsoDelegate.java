/*
 * Operations common to every SSO mechanism that DelegateFactory can select. Each asynchronous call
 * returns an AccountManager-style future and takes an optional callback and Handler. In
 * BaseDelegate, ensureValid throws InvalidInstanceException once the delegate is disposed or
 * invalidated, which these methods declare, while supports returns false instead.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.snei.np.android.sso.client.InvalidInstanceException;
import com.draratro.snei.np.android.sso.client.SsoType;

public interface SsoDelegate {

	SsoType getType();

	boolean supports(String accountName);

	AccountManagerFuture<Bundle> signIn(Activity activity, String accountName, String clientId, String clientSecret,
			String scope,
			Bundle options, AccountManagerCallback<Bundle> callback, Handler handler, boolean notifyAuthFailure)
					throws InvalidInstanceException;

	AccountManagerFuture<Bundle> signInInteractive(Activity activity, String accountType, String accountName,
			String clientId, String clientSecret, String addScope,
			Bundle options, AccountManagerCallback<Bundle> callback, Handler handler)
					throws InvalidInstanceException;

	AccountManagerFuture<Bundle> signInFromApp(boolean webAppFlag, Activity activity, String accountName,
			String clientId, String clientSecret, String scope, String addScope,
			Bundle options, AccountManagerCallback<Bundle> callback, Handler handler)
					throws InvalidInstanceException;

	AccountManagerFuture<Boolean> verifyAccount(Activity activity, String accountName, String password,
			AccountManagerCallback<Boolean> callback, Handler handler)
					throws InvalidInstanceException;

	/**
	 * In BaseDelegate this moves to Disposed, stops the lifecycle and cancels every pending
	 * request. Later calls do nothing.
	 */
	void dispose();
}
