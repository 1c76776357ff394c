/*
 * At construction, ClassRegistry resolves each given activity class to the class it depends on,
 * every pair is logged, and lookups are then answered from that fixed map. A null value marks a
 * dependency that was not found. isComplete is false while any such null exists, and
 * DelegateCandidate.checkAvailable uses it to reject the candidate.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate;

import android.app.Activity;

import com.draratro.snei.np.android.sso.client.internal.util.ClassRegistry;
import com.draratro.snei.np.android.sso.share.util.NpLog;

import java.util.List;
import java.util.Map;

public abstract class ActivityMap {

	private static final String TAG = "c";

	private final Map<Class<? extends Activity>, Class<? extends Activity>> dependencies;

	public ActivityMap(ClassRegistry classRegistry, List<Class<? extends Activity>> activities) {
		dependencies = classRegistry.resolve(activities);
		logMappings();
	}

	private void logMappings() {
		for (Map.Entry<Class<? extends Activity>, Class<? extends Activity>> entry : dependencies.entrySet()) {
			Class<? extends Activity> src = entry.getKey();
			Class<? extends Activity> dst = entry.getValue();

			if (dst == null) {
				NpLog.debugFormat(TAG, "[NG] %s --> (not found)", src.getSimpleName());
			} else {
				NpLog.debugFormat(TAG, "[OK] %s --> %s", src.getSimpleName(), dst.getSimpleName());
			}
		}
	}

	/**
	 * Returns null both for an unresolved dependency and for a class that was never passed in.
	 */
	public Class<? extends Activity> getDependentActivity(Class<? extends Activity> activity) {
		return dependencies.get(activity);
	}

	public boolean isComplete() {
		boolean result;
		if (dependencies.containsValue(null)) {
			NpLog.debugFormat(TAG, "Dependent activity is not found.");
			result = false;
		} else {
			result = true;
		}
		return result;
	}
}
