/*
 * Holds one shared map of URL strings keyed by string, with only clearing shown here.
 */
package com.ralverio.companionutil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CompanionUtilStoreBaseUrl {

	private static CompanionUtilStoreBaseUrl instance;
	/**
	 * ConcurrentHashMap lets threads read and clear the map concurrently but rejects null keys and
	 * values.
	 */
	private final Map<String, String> urls = new ConcurrentHashMap<String, String>();

	/**
	 * コンストラクタ
	 */
	private CompanionUtilStoreBaseUrl() {
	}

	/**
	 * インスタンスを取得
	 *
	 * @return インスタンス
	 */
	public static CompanionUtilStoreBaseUrl getInstance() {
		if (instance == null) {
			instance = new CompanionUtilStoreBaseUrl();
		}
		return instance;
	}

	/**
	 * URLsをクリア
	 */
	protected void clearUrls() {
		urls.clear();
	}

}
