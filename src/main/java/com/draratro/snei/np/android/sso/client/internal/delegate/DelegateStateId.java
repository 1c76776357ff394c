/*
 * States a delegate moves through; BaseDelegate treats Invalidated and Disposed as terminal.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate;

public enum DelegateStateId {
	SignedOut(),
	SignedIn(),
	Invalidated(),
	Disposed()
}
