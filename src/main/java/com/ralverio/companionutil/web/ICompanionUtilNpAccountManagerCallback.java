package com.ralverio.companionutil.web;

import android.os.Bundle;

/**
 * アカウントイベントの通知IFとなっているインタフェース.
 *
 */
public interface ICompanionUtilNpAccountManagerCallback {
	/**
	 * アカウントイベントの通知を受けるメソッド.
	 *
	 * @param eventType
	 *            イベント種別を保持するenum
	 * @param bundle
	 *            イベントに伴なう付加情報
	 */
	public void onAccountEvent(CompanionUtilNpAccountManager.EventType eventType, Bundle bundle);
}
