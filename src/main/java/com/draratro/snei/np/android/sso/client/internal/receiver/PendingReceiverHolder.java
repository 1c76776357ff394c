package com.draratro.snei.np.android.sso.client.internal.receiver;

import com.draratro.snei.np.android.sso.client.internal.util.ActivityResponseReceiver;

/**
 * Holds the receiver of the one activity launch in progress, so the launched activity can send
 * its result to it.
 */
public final class PendingReceiverHolder {

	private static final PendingReceiverHolder instance = new PendingReceiverHolder();

	private ActivityResponseReceiver receiver = null;

	private PendingReceiverHolder() {
	}

	public static PendingReceiverHolder getInstance() {
		return instance;
	}

	/**
	 * A new registration replaces the previous receiver, so only one launch can be waited on at a
	 * time.
	 */
	public synchronized void register(ActivityResponseReceiver receiver) {
		this.receiver = receiver;
	}

	public synchronized void unregister() {
		this.receiver = null;
	}

	/**
	 * Null when no launch is in progress.
	 */
	public synchronized ActivityResponseReceiver getReceiver() {
		return receiver;
	}
}
