/*
 * The constructor builds the per-delegate token store, the state machine, the request executor and
 * a device id. It then starts a Lifecycle whose listener clears tokens, moves to Invalidated and
 * disposes. Subclasses queue work through submitRequest, which runs it serially on the worker
 * thread with the state machine as session. Disposed and Invalidated are terminal: ensureValid
 * throws in either state, supports returns false, and dispose stops the lifecycle and cancels
 * pending requests at most once.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.draratro.snei.np.android.sso.client.InvalidInstanceException;
import com.draratro.snei.np.android.sso.client.internal.callback.AccountFuture;
import com.draratro.snei.np.android.sso.client.internal.callback.Request;
import com.draratro.snei.np.android.sso.client.internal.callback.RequestExecutor;
import com.draratro.snei.np.android.sso.client.internal.crypto.TokenStore;
import com.draratro.snei.np.android.sso.client.internal.delegate.state.DelegateStateMachine;
import com.draratro.snei.np.android.sso.client.internal.util.AccountSession;
import com.draratro.snei.np.android.sso.share.duid.DuidGeneratorFactory;

import java.util.List;

public abstract class BaseDelegate implements SsoDelegate {

	private final Lifecycle lifecycle;
	private final DelegateCandidate candidate;
	private final Context appContext;
	private final Handler mainHandler;
	private final TokenStore tokenStore;
	private final DelegateStateMachine state;
	private final RequestExecutor requestExecutor;
	private final String duid;
	private String accountName = null;

	public BaseDelegate(final Context context, List<DelegateCandidate> candidates, int candIndex,
			DelegateListener listener) {
		// The assert fires only when assertions are enabled; otherwise a null context fails on the
		// next line.
		assert context != null;
		appContext = context.getApplicationContext();
		this.candidate = candidates.get(candIndex);

		// resolveHandler falls back to this handler when a caller passes none, so callbacks then
		// run on the main thread.
		mainHandler = new Handler(appContext.getMainLooper());
		tokenStore = new TokenStore(context, candidate.getSsoType());
		// Generated once per delegate; extractDuid falls back to it whenever a response carries no
		// value of its own.
		duid = DuidGeneratorFactory.createGenerator(getAppContext()).generateDuid();

		state = new DelegateStateMachine(DelegateStateId.SignedOut, listener);
		requestExecutor = new RequestExecutor(state);

		// onInvalidated clears the tokens before changing state. dispose then finds Invalidated
		// rather than Disposed, so it still stops the lifecycle and cancels requests.
		Lifecycle.Listener lifecycleListener = new Lifecycle.Listener() {

			@Override
			public void onInvalidated() {
				getTokenStore().clear();
				getState().transitionTo(DelegateStateId.Invalidated, null);
				dispose();
			}

			@Override
			public boolean isActive() {
				return !isTerminated();
			}
		};

		// Built and started only after the state and executor fields are set, because the listener
		// reads them.
		lifecycle = new Lifecycle(context, candidates, candIndex, lifecycleListener);
		lifecycle.start();
	}

	private boolean isTerminated() {
		switch (state.getStateId()) {
		case Disposed:
		case Invalidated:
			return true;
		default:
			return false;
		}
	}

	protected Handler resolveHandler(Handler handler) {
		return handler != null ? handler : mainHandler;
	}

	protected <V> AccountFuture<V> submitRequest(Request<V> request) {
		return requestExecutor.submit(request);
	}

	protected void cancelRequests(boolean mayInterruptIfRunning) {
		requestExecutor.cancelAll(mayInterruptIfRunning);
	}

	@Override
	public boolean supports(String account) {
		try {
			ensureValid();
		} catch (InvalidInstanceException e) {
			return false;
		}
		if (TextUtils.isEmpty(account)) {
			return false;
		}

		// The device id is read both before and after matches, and any difference between the two
		// reads queues the reset below.
		AccountSession session = AccountSession.current();
		String oldDeviceId = session.deviceId();
		if (!session.matches(account)) {
			return false;
		}
		final String newDeviceId = session.deviceId();
		if (!oldDeviceId.equals(newDeviceId)) {
			// The device id changed, so stored tokens are cleared and the delegate signs out
			submitRequest(new Request<Void>() {
				// Throwing here skips runRequest; the task then calls fail, and onError moves to
				// SignedOut and rethrows.
				@Override
				protected void validate(DelegateStateMachine session) {
					switch (session.getStateId()) {
					case Invalidated:
					case Disposed:
						throw new IllegalStateException(session.getStateId().name());
					}
				}

				@Override
				protected Void onError(DelegateStateMachine session, Exception e) throws Exception {
					session.transitionTo(DelegateStateId.SignedOut, null);
					throw e;
				}

				@Override
				protected Void onResult(DelegateStateMachine session, Void result) {
					session.transitionTo(DelegateStateId.SignedOut, null);
					return result;
				}

				// Runs later on the worker thread. It asks the token store to clear against the
				// new device id and then drops the account name.
				@Override
				protected Void runRequest(DelegateStateMachine session) {

					getTokenStore().clearIfNotMatching(newDeviceId);
					setAccountName(null);

					return null;
				}

			});
		}
		// Returns true without waiting for the queued reset, so a caller can act before the
		// sign-out has run.
		return true;
	}

	public String extractDuid(Bundle response) {
		// A response that holds c0J returns that value. A null response, or one without the key,
		// returns this delegate's own duid.
		return response != null ? response.getString("c0J", duid) : duid;
	}

	@Override
	public void dispose() {
		// A second call finds Disposed and does nothing. The state changes before cancellation, so
		// isTerminated is already true while requests are being cancelled.
		DelegateStateId currentState = getCurrentState();
		if (!DelegateStateId.Disposed.equals(currentState)) {
			state.transitionTo(DelegateStateId.Disposed, null);
			lifecycle.stop();
			cancelRequests(true);
		}
	}

	/**
	 * Read from the current AccountSession on each call, unlike duid, which is fixed at
	 * construction.
	 */
	public String getDeviceId() {
		return AccountSession.current().deviceId();
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	protected Context getAppContext() {
		return appContext;
	}

	protected DelegateCandidate getCandidate() {
		return candidate;
	}

	protected ActivityMap getActivityMap() {
		return candidate.getActivityMap();
	}

	protected DelegateStateMachine getState() {
		return state;
	}

	public TokenStore getTokenStore() {
		return tokenStore;
	}

	public String getAccountName() {
		return accountName;
	}

	protected DelegateStateId getCurrentState() {
		return state.getStateId();
	}

	protected void ensureValid() throws InvalidInstanceException {
		if (isTerminated()) {
			throw new InvalidInstanceException();
		}
	}

	public String getDuid() {
		return extractDuid(null);
	}
}
