package com.draratro.snei.np.android.sso.client.internal.delegate.state;

import android.os.Bundle;

import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateStateId;

/**
 * The delegate's state, changed from the worker thread and the main thread. Disposed is final;
 * Invalidated may only go on to Disposed. The listener hears of every change.
 */
public class DelegateStateMachine {
	private final DelegateListener listener;
	private DelegateStateId stateId;

	public DelegateStateMachine(DelegateStateId initial, DelegateListener listener) {
		this.stateId = initial;
		this.listener = listener;
	}

	public synchronized DelegateStateId getStateId() {
		return stateId;
	}

	/**
	 * Returns false when the state is unchanged: the same state, or a move out of a terminal one.
	 * The data is not used by any state.
	 */
	public boolean transitionTo(DelegateStateId newState, Bundle data) {
		DelegateStateId oldState;
		// The check and the write share one lock, so two threads cannot both leave the same state.
		synchronized (this) {
			oldState = stateId;
			// A move to the same state is refused, so the listener never hears a change from a
			// state to itself.
			if (oldState == newState || oldState == DelegateStateId.Disposed
					|| (oldState == DelegateStateId.Invalidated && newState != DelegateStateId.Disposed)) {
				return false;
			}
			stateId = newState;
		}
		// The listener is called outside the lock, so it may read the state or start another move
		// without deadlock. By then the state may already be later than newState.
		if (listener != null) {
			listener.onStateChanged(oldState, newState);
		}
		return true;
	}
}
