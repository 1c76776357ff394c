/*
 * A request is run in steps: prepare calls validate, then execute marks the request started and
 * calls runRequest, and the executor passes the outcome to succeed or fail. Both succeed and fail
 * set allowMainThread on the AccountFuture that RequestExecutor attached through setPendingFuture,
 * and then hand off to onResult or onError. checkResult and raiseError turn an error Bundle into
 * the exceptions that AccountFuture later unwraps for the caller.
 */
package com.draratro.snei.np.android.sso.client.internal.callback;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.os.Bundle;

import com.draratro.snei.np.android.sso.client.internal.ApiException;
import com.draratro.snei.np.android.sso.client.internal.delegate.state.DelegateStateMachine;
import com.draratro.snei.np.android.sso.client.internal.util.ErrorBundles;
import com.draratro.snei.np.android.sso.share.oauth.exception.AccountWebAppException;
import com.draratro.snei.np.android.sso.share.oauth.exception.NpamReasonCodeException;
import com.draratro.snei.np.android.sso.share.oauth.exception.VersaException;

import java.io.IOException;

/**
 * One request run by RequestExecutor. Subclasses supply validate, runRequest, onResult and onError.
 */
public abstract class Request<V> {
	/**
	 * Attached by RequestExecutor.submit. Both succeed and fail dereference it, so it must be set
	 * before either one runs.
	 */
	private AccountFuture<V> pendingFuture = null;
	private boolean started = false;

	// Callers
	/**
	 * Validates the state before the request is executed.
	 */
	protected void prepare(DelegateStateMachine session) throws NpamReasonCodeException {
		validate(session);
	}

	public final V execute(DelegateStateMachine session) throws AuthenticatorException, OperationCanceledException,
			AccountWebAppException, NpamReasonCodeException, VersaException, IOException {
		// Set before runRequest, so isStarted is true even when runRequest throws.
		started = true;
		return runRequest(session);
	}

	protected void setPendingFuture(AccountFuture<V> future) {
		pendingFuture = future;
	}

	protected AccountFuture<V> getFuture() {
		return pendingFuture;
	}

	protected void checkResult(Bundle result) throws AuthenticatorException, OperationCanceledException, ApiException,
			IOException {
		if (result == null) {
			throw new OperationCanceledException("No bundle");
		}
		// A missing booleanResult key reads as false, so a bundle without it counts as a failure.
		if (!result.getBoolean("booleanResult")) {
			// errorCode defaults to -1, so a missing, zero or negative code skips raiseError and
			// carries the whole bundle out in an ApiException.
			int err = result.getInt("errorCode", -1);
			if (err > 0) {
				String reason = result.getString("errorMessage");
				raiseError(err, reason);
			} else {
				throw new ApiException(result);
			}
		}
	}

	/**
	 * Called on the worker thread after runRequest has returned. allowMainThread is set first, so
	 * a waiter or callback on the main thread can read the result without the main-looper check
	 * throwing.
	 */
	public V succeed(DelegateStateMachine session, V result) {

		pendingFuture.allowMainThread();
		return onResult(session, result);
	}

	/**
	 * Receives whatever prepare or execute threw. If onError returns null, the executor rethrows
	 * the original exception; otherwise the returned value becomes the result.
	 */
	public V fail(DelegateStateMachine session, Exception e) throws Exception {

		pendingFuture.allowMainThread();
		return onError(session, e);
	}

	/*
	 * Implementor
	 */
	protected abstract void validate(DelegateStateMachine session) throws NpamReasonCodeException;

	protected abstract V onError(DelegateStateMachine session, Exception e) throws Exception;

	protected abstract V onResult(DelegateStateMachine session, V result);

	protected abstract V runRequest(DelegateStateMachine session) throws AuthenticatorException, OperationCanceledException,
			AccountWebAppException, NpamReasonCodeException, VersaException, IOException;

	/**
	 * Always throws, and the mapping matches AccountFuture's unwrapping. A network error reaches
	 * the caller as IOException, an unsupported operation becomes AuthenticatorException, and bad
	 * arguments become OperationCanceledException.
	 */
	protected void raiseError(int errorCode, String errorMessage) throws AuthenticatorException,
			OperationCanceledException, IOException {

		if (errorCode == AccountManager.ERROR_CODE_NETWORK_ERROR) {
			throw new IOException(errorMessage);

		} else if (errorCode == AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION) {
			throw new UnsupportedOperationException(errorMessage);
		} else if (errorCode == AccountManager.ERROR_CODE_INVALID_RESPONSE) {
			throw new AuthenticatorException(errorMessage);
		} else if (errorCode == AccountManager.ERROR_CODE_BAD_ARGUMENTS) {
			throw new IllegalArgumentException(errorMessage);
		} else {
			throw new AuthenticatorException(errorMessage);
		}
	}

	/**
	 * With no activity, a bundle that holds an intent gets an integer under 9qz, unless a value is
	 * already stored there.
	 */
	protected Bundle errorToBundle(ApiException ae, Activity activity) {

		Bundle bundle = ErrorBundles.toBundle(ae.getExtras());

		if (activity == null) {
			if (bundle.containsKey(AccountManager.KEY_INTENT) && !bundle.containsKey("9qz")) {
				bundle.putInt("9qz", -2131755004);
			}
		}
		return bundle;
	}

	public boolean isStarted() {
		return started;
	}
}
