package com.draratro.snei.np.android.sso.share.util;

/**
 * Waits on a monitor the caller already holds.
 */
public final class FindBugsUtils {

	private FindBugsUtils() {
	}

	public static void waitOn(Object lock) throws InterruptedException {
		// Throws IllegalMonitorStateException unless the caller holds the lock. The wait may also
		// end spuriously, so callers recheck their condition.
		lock.wait();
	}
}
