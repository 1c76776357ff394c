/*
 * Calling start registers one receiver for added, replaced and removed packages on the application
 * context, and stop unregisters it. On each such broadcast, while the listener reports itself
 * active, isStillChosen re-checks candidates 0 to candIndex and the listener's onInvalidated is
 * called once per broadcast that fails.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.draratro.snei.np.android.sso.share.util.NpLog;

import java.util.List;

/**
 * Watches installs and removals of apps: the chosen delegate is invalidated when it stops being
 * available or when a candidate ahead of it in spec order becomes available.
 */
class Lifecycle {

	private static final String TAG = "l";

	interface Listener {
		void onInvalidated();

		boolean isActive();
	}

	private final Context context;
	private final List<DelegateCandidate> candidates;
	private final int candIndex;
	private final Listener listener;
	private boolean started = false;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (listener.isActive() && !isStillChosen()) {
				NpLog.debugFormat(TAG, "Delegate invalidated by %s", intent.getAction());
				listener.onInvalidated();
			}
		}
	};

	Lifecycle(Context context, List<DelegateCandidate> candidates, int candIndex, Listener listener) {
		// The application context keeps the registration independent of any one activity.
		this.context = context.getApplicationContext();
		this.candidates = candidates;
		this.candIndex = candIndex;
		this.listener = listener;
	}

	private boolean isStillChosen() {
		// The check passes only when every earlier candidate is unavailable and the chosen one is
		// available; for example, with candIndex 2, candidate 0 becoming available fails at index
		// 0.
		for (int index = 0; index <= candIndex; index++) {
			boolean available;
			try {
				available = candidates.get(index).checkAvailable(context);
			} catch (Exception e) {
				// A candidate whose check throws counts as unavailable.
				available = false;
			}
			if (available != (index == candIndex)) {
				return false;
			}
		}
		return true;
	}

	void start() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: URI, so without this scheme the filter would match
		// none of them.
		filter.addDataScheme("package");
		context.registerReceiver(receiver, filter);
		started = true;
	}

	void stop() {
		// Unregistering a receiver that is not registered throws, so stop without start, or a
		// second stop, does nothing.
		if (started) {
			started = false;
			context.unregisterReceiver(receiver);
		}
	}
}
