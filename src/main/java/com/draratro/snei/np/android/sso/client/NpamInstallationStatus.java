package com.draratro.snei.np.android.sso.client;

/** Installation state of the account-manager provider app. */
public enum NpamInstallationStatus {
    /**
     * The only constant, so a switch over this enum has one case.
     */
    INSTALLED_3
}
