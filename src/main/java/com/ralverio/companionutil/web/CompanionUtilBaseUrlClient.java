package com.ralverio.companionutil.web;

/**
 * ベースURL通信クラス.
 * 
 */
public class CompanionUtilBaseUrlClient {
	/** ログ出力用tag */
	private static final String logTag = CompanionUtilBaseUrlClient.class.getSimpleName();
}
