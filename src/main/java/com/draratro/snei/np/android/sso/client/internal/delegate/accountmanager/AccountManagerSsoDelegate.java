/*
 * Decides whether single sign-on through the Android account manager can be used, based on the
 * installed NPAM APK, and builds an AccountManagerDelegate when this candidate is picked. The
 * constructor accepts only specs of type ACCOUNT_MANAGER. isAvailable defers to isNpamCompatible,
 * which returns false when no usable 3.x APK with protocol 3 is found. It throws when the APK is
 * malformed or its capability version is too low.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate.accountmanager;

import android.content.Context;
import android.os.Build;

import com.draratro.snei.np.android.sso.client.InsufficientApkCapabilityException;
import com.draratro.snei.np.android.sso.client.MalformedApkException;
import com.draratro.snei.np.android.sso.client.NpamInstallationStatus;
import com.draratro.snei.np.android.sso.client.SsoSpec;
import com.draratro.snei.np.android.sso.client.SsoType;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateCandidate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.draratro.snei.np.android.sso.client.internal.delegate.SsoDelegate;
import com.draratro.snei.np.android.sso.client.internal.util.NpamApkUtil;
import com.draratro.snei.np.android.sso.share.util.NpLog;

import java.util.List;

public final class AccountManagerSsoDelegate extends DelegateCandidate {
    private static final String logTag = "c";

    public AccountManagerSsoDelegate(Context context, SsoSpec spec) {
        // The context is not kept here; createDelegate receives its own context when the delegate
        // is built.
        super(spec, null);
        if (spec.getSsoType() != SsoType.ACCOUNT_MANAGER)
            throw new IllegalArgumentException("SSO Type is invalid in SSO Spec.");
    }

    @Override
    protected SsoDelegate createDelegate(Context context, List<DelegateCandidate> candidates, int candIndex, DelegateListener listener) {
        return new AccountManagerDelegate(context, candidates, candIndex, listener);
    }

    @Override
    public boolean hasSubtype()
    {
        return true;
    }

    @Override
    protected boolean isAvailable(Context context) throws InsufficientApkCapabilityException, MalformedApkException {
        return isNpamCompatible(context);
    }

    @Override
    protected String[] requiredPermissions(Context context) {
        // The account manager path needs GET_ACCOUNTS to read accounts.
        return new String[] {"android.permission.GET_ACCOUNTS"};
    }
    
    /**
     * Checks run in a fixed order: read APK info, installation status, protocol version, then
     * capability. The first failing check decides the outcome.
     */
    private boolean isNpamCompatible(Context context) throws InsufficientApkCapabilityException, MalformedApkException {
        NpamApkUtil.NpamApkInfo info = null;
        try {
            info = NpamApkUtil.getNpamApkInfo(context);
        }
        catch (MalformedApkException e) {
            NpLog.warn(logTag, "Malformed NPAM APK has been detected.", e);
            // Rethrown after logging, so a malformed APK reaches the caller of isAvailable instead
            // of being reported as merely unavailable.
            throw e;
        }
        // A null result is treated as not available rather than as an error.
        if (info == null) {
            return false;
        }
        
        // Only NPAM 3.x APKs are supported.
        if (!NpamInstallationStatus.INSTALLED_3.equals(info.installationStatus)) {
            NpLog.debug(logTag, "NPAM 3.x not installed. (status=%s)", info.installationStatus);
            return false;
        }

        // Compatible protocol version.
        if (info.protocolVersion != 3) {
            NpLog.debug(logTag, "Protocol version mismatch. (required=%d, actual=%d)", 3, info.protocolVersion);
            return false;
        }
        
        // Devices on API 23 and above also need a minimum capability version.
        final int required = getSpec().getCapabilityVersion();
        // Example: if the spec requires capability 4 and the APK reports 3, this throws even
        // though the APK is otherwise compatible.
        if (required > info.capabilityVersion) {
            NpLog.debug(logTag, "Capability version is low. (required=%d, actual=%d)", required, info.capabilityVersion);
            throw new InsufficientApkCapabilityException(info.versionName, SsoType.ACCOUNT_MANAGER);
        }
        else if (Build.VERSION.SDK_INT >= 23 && info.capabilityVersion < 3) {
            NpLog.debug(logTag, "Capability version is low for the device. (required=%d, actual=%d, bottom=%d, sdk=%d)", required, info.capabilityVersion, 3, Build.VERSION.SDK_INT);
            throw new InsufficientApkCapabilityException(info.versionName, SsoType.ACCOUNT_MANAGER);
        }
        return true;
    }
}
