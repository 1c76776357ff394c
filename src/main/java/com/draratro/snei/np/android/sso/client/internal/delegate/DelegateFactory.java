/*
 * Turns the caller's ordered SsoSpec list into delegate candidates. It then either reports the
 * runtime permissions those candidates need or builds the delegate of the first available one.
 * Both paths start from the permissions the DUID generator needs and add those of the candidates
 * they select. selectDelegate also checks each of those permissions at runtime before it creates
 * the delegate.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.PermissionChecker;

import com.draratro.snei.np.android.sso.client.InsufficientApkCapabilityException;
import com.draratro.snei.np.android.sso.client.InsufficientRuntimePermissionException;
import com.draratro.snei.np.android.sso.client.InvalidSsoTypeException;
import com.draratro.snei.np.android.sso.client.MalformedApkException;
import com.draratro.snei.np.android.sso.client.SsoSpec;
import com.draratro.snei.np.android.sso.client.internal.delegate.accountmanager.AccountManagerSsoDelegate;
import com.draratro.snei.np.android.sso.client.internal.delegate.browser.WebBrowserDelegate;
import com.draratro.snei.np.android.sso.client.internal.delegate.service.SsoServiceDelegate;
import com.draratro.snei.np.android.sso.client.internal.delegate.webview.InAppWebViewDelegate;
import com.draratro.snei.np.android.sso.client.internal.util.ClassRegistry;
import com.draratro.snei.np.android.sso.share.duid.DuidGeneratorFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DelegateFactory {

	/**
	 * Builds one candidate per spec, in spec order; a type the switch does not list adds no
	 * candidate. The browser and webview candidates share one ClassRegistry.
	 */
	private static List<DelegateCandidate> createDelegates(Context context, List<SsoSpec> specs) {

		ClassRegistry classRegistry = new ClassRegistry(context);
		List<DelegateCandidate> delegates =
				new ArrayList<DelegateCandidate>(specs.size());

		for (SsoSpec spec : specs) {
			switch (spec.getType()) {
			case ACCOUNT_MANAGER:
				delegates.add(new AccountManagerSsoDelegate(context, spec));
				break;

			case SSO_SERVICE:
				delegates.add(new SsoServiceDelegate(context, spec));
				break;

			case WEB_BROWSER:
				delegates.add(new WebBrowserDelegate(context, spec, classRegistry));
				break;

			case INAPP_WEBVIEW:
				delegates.add(new InAppWebViewDelegate(context, spec, classRegistry));
				break;
			}
		}

		return delegates;
	}

	/**
	 * With isAll, returns the union over every candidate. Otherwise the search stops at the first
	 * candidate that checkAvailable accepts or that throws InsufficientApkCapabilityException, and
	 * that candidate adds its permissions. A malformed candidate is skipped. If no candidate
	 * qualifies, only the DUID permissions are returned.
	 */
	public static Set<String> requiredPermissions(Context context, List<SsoSpec> specs, boolean isAll) {
		Set<String> perms = new HashSet<String>();
		addDuidPermissions(context, perms);

		List<DelegateCandidate> candidates = createDelegates(context, specs);

		if (isAll) {
			for (DelegateCandidate candidate : candidates) {
				addDelegatePermissions(context, perms, candidate);
			}
		} else {
			// Collects permission from first available candidate delegate
			for (DelegateCandidate candidate : candidates) {
				try {
					if (candidate.checkAvailable(context)) {
						addDelegatePermissions(context, perms, candidate);
						break;
					}
				} catch (MalformedApkException e) {
					// Skips malformed candidates
				} catch (InsufficientApkCapabilityException e) {
					addDelegatePermissions(context, perms, candidate);
					break;
				}
			}
		}

		return perms;
	}

	private static Set<String> addDuidPermissions(Context context, Set<String> permissions) {
		permissions.addAll(DuidGeneratorFactory.getRequiredPermissions(context));
		return permissions;
	}

	private static Set<String> addDelegatePermissions(Context context, Set<String> permissions,
			DelegateCandidate candidate) {
		if (candidate != null) {
			String[] perms = candidate.getPermissions(context);
			if (perms != null) {
				permissions.addAll(Arrays.asList(perms));
			}
		}
		return permissions;
	}

	private static void checkRuntimePermissions(Context context, Set<String> permissions)
			throws InsufficientRuntimePermissionException {
		// Before API 23, permissions are granted at install time, so there is nothing to check at
		// runtime.
		if (Build.VERSION.SDK_INT < 23) {
			return;
		}

		Set<String> insufficients = new HashSet<String>();
		for (String perm : permissions) {
			// Every missing permission is collected, so the exception reports all of them rather
			// than only the first.
			if (PermissionChecker.checkSelfPermission(context, perm) != PermissionChecker.PERMISSION_GRANTED) {
				insufficients.add(perm);
			}
		}

		if (insufficients.size() > 0) {
			throw new InsufficientRuntimePermissionException(insufficients);
		}
	}

	/**
	 * Candidates are tried in spec order, and the first one that checkAvailable accepts is
	 * committed. If that candidate lacks a runtime permission,
	 * InsufficientRuntimePermissionException is thrown instead of trying the next candidate. An
	 * InsufficientApkCapabilityException from checkAvailable also escapes at once. Null specs, an
	 * empty list or no available candidate end in InvalidSsoTypeException.
	 */
	public SsoDelegate selectDelegate(Context context, DelegateListener listener, List<SsoSpec> specs)
			throws InsufficientApkCapabilityException, InsufficientRuntimePermissionException,
			InvalidSsoTypeException {
		if (specs != null) {
			Set<String> perms = new HashSet<String>();
			addDuidPermissions(context, perms);

			List<DelegateCandidate> candidates = createDelegates(context, specs);

			for (int index = 0; index < candidates.size(); index++) {
				DelegateCandidate candidate = candidates.get(index);
				try {
					if (candidate.checkAvailable(context)) {
						Set<String> permissions = new HashSet<String>(perms);
						addDelegatePermissions(context, permissions, candidate);

						checkRuntimePermissions(context, permissions);
						return candidate.create(context, candidates, index, listener);
					}
				} catch (MalformedApkException e) {
					// Skips malformed candidates
				}
			}
		}
		throw new InvalidSsoTypeException();
	}
}
