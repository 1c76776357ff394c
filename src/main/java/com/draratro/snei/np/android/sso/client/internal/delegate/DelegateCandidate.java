/*
 * Builds the delegate for one SSO spec and decides whether that delegate can be used.
 * checkAvailable first requires the activity map, if there is one, to be complete, and only then
 * asks the subclass's isAvailable. create wraps the subclass factory and logs the result.
 * DelegateFactory calls these in spec order to pick a delegate.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate;

import android.content.Context;

import com.draratro.snei.np.android.sso.client.InsufficientApkCapabilityException;
import com.draratro.snei.np.android.sso.client.MalformedApkException;
import com.draratro.snei.np.android.sso.client.SsoSpec;
import com.draratro.snei.np.android.sso.client.SsoType;
import com.draratro.snei.np.android.sso.share.util.NpLog;

import java.util.List;

public abstract class DelegateCandidate {

	private static final String TAG = "e";

	private final SsoSpec spec;
	private final ActivityMap activityMap;

	public DelegateCandidate(SsoSpec spec, ActivityMap activityMap) {
		this.spec = spec;
		this.activityMap = activityMap;
	}

	public SsoSpec getSpec() {
		return spec;
	}

	public SsoType getSsoType() {
		return spec.getType();
	}

	/**
	 * Example: for a type that prints as T and a subtype that prints as S, the result is "T.S"
	 * when hasSubtype is true, and just "T" otherwise.
	 */
	public String describe() {
		StringBuilder sb = new StringBuilder();
		sb.append(spec.getType());
		if (hasSubtype()) {
			sb.append('.');
			sb.append(spec.getSubtype());
		}
		return sb.toString();
	}

	public String[] getPermissions(Context context) {
		return requiredPermissions(context);
	}

	/**
	 * Null by default, which DelegateFactory treats as no extra permissions.
	 */
	protected String[] requiredPermissions(Context context) {
		return null;
	}

	public abstract boolean hasSubtype();

	public ActivityMap getActivityMap() {
		return activityMap;
	}

	protected abstract boolean isAvailable(Context appContext)
			throws InsufficientApkCapabilityException, MalformedApkException;

	public boolean checkAvailable(Context context) throws InsufficientApkCapabilityException, MalformedApkException {
		ActivityMap activityMap = getActivityMap();
		// A candidate without an activity map skips the map check. When the map is incomplete,
		// isAvailable is never called, so its exceptions can arise only after the map check
		// passes.
		boolean result = activityMap == null ? true
				: activityMap.isComplete();
		if (result) {
			result = isAvailable(context);
		}

		NpLog.verboseFormat(TAG, result ? "Delegate is available. type=%s"
				: "Delegate is not available. type=%s",
				describe());
		return result;
	}

	protected abstract SsoDelegate createDelegate(Context appContext, List<DelegateCandidate> candidates,
			int candIndex, DelegateListener listener);

	public SsoDelegate create(Context context, List<DelegateCandidate> candidates, int candIndex,
			DelegateListener listener) {
		SsoDelegate delegate = createDelegate(context, candidates, candIndex, listener);
		NpLog.verboseFormat(TAG, "SSO delegate created. type=%s", describe());
		return delegate;
	}
}
