package com.draratro.snei.np.android.sso.client.internal.delegate;

/**
 * Told by the delegate's state machine of each state change.
 */
public interface DelegateListener {

	/**
	 * Called with the state left and the state entered.
	 */
	void onStateChanged(DelegateStateId oldState, DelegateStateId newState);
}
