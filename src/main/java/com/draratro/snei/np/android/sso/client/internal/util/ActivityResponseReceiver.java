package com.draratro.snei.np.android.sso.client.internal.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Receives the result an activity sends back, on the given handler, keeps the first one and
 * wakes the thread waiting on the lock.
 */
public class ActivityResponseReceiver extends ResultReceiver {
	private final Object lock;
	/**
	 * Null until the first result arrives, so a waiter can tell a real result from a spurious
	 * wake-up.
	 */
	private Integer resultCode = null;
	/**
	 * Stays an empty bundle, not null, when the result carries no data.
	 */
	private Bundle resultData = new Bundle();

	public ActivityResponseReceiver(Handler handler, Object lock) {
		super(handler);
		this.lock = lock;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		synchronized (lock) {
			// Later results are dropped, so the first result is the one reported.
			if (this.resultCode == null) {
				this.resultCode = Integer.valueOf(resultCode);
				if (resultData != null) {
					this.resultData = resultData;
				}
				lock.notifyAll();
			}
		}
	}

	public Integer getResultCode() {
		synchronized (lock) {
			return resultCode;
		}
	}

	public Bundle getResultData() {
		synchronized (lock) {
			return resultData;
		}
	}
}
