package com.ralverio.companionutil;

import android.content.Context;

public final class CompanionUtilNpConfig {
	private String token = null;
	private int npId = 0;

	/**
     * Store から token と npId を取得します。
     */
	private void refreshFromStore() {
		CompanionUtilStoreInitialInfo instance = CompanionUtilStoreInitialInfo.getInstance();
		this.token = CompanionUtilTokenUtil.invert(instance.getFlagName());
		this.npId = instance.getFlags();
	}

	/**
     * Store から取得し直した token を返します。
     * @return String token
     */
	public String getToken(Context context) {
		// The store is read again on every call, so changes to the stored initial info show up in
		// the next result.
		refreshFromStore();
		return token;
	}
}
