/*
 * Runs the base succeed or fail step and then posts the caller's AccountManagerCallback, with this
 * request's AccountFuture, to the given Handler. The post sits in a finally block, so the callback
 * is still posted when onError rethrows.
 */
package com.draratro.snei.np.android.sso.client.internal.callback;

import android.accounts.AccountManagerCallback;
import android.os.Handler;

import com.draratro.snei.np.android.sso.client.internal.delegate.state.DelegateStateMachine;

public abstract class CallbackRequest<V> extends Request<V> {
	private final AccountManagerCallback<V> callback;
	private final Handler handler;

	public CallbackRequest(AccountManagerCallback<V> callback, Handler handler) {
		this.callback = callback;
		this.handler = handler;
	}

	@Override
	public V fail(DelegateStateMachine session, Exception e) throws Exception {
		try {
			return super.fail(session, e);
		} finally {
			postCallback();
		}
	}

	@Override
	public V succeed(DelegateStateMachine session, V result) {
		try {
			return super.succeed(session, result);
		} finally {
			postCallback();
		}
	}

	/**
	 * Does nothing when there is no callback; when there is one, the handler must be non-null, or
	 * post throws.
	 */
	public void postCallback() {
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.run(getFuture());
				}
			});
		}
	}
}
