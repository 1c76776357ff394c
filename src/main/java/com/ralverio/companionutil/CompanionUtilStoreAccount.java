/*
 * Keeps one process-wide account record with access and refresh token strings, shared by sign-in
 * code through getInstance.
 */
package com.ralverio.companionutil;

import com.ralverio.companionutil.web.CompanionUtilAccount;

public class CompanionUtilStoreAccount {

	private static CompanionUtilStoreAccount instance;

	private CompanionUtilAccount account;
	private String accessToken;
	private String refreshToken;

	/**
	 * Constructor
	 */
	private CompanionUtilStoreAccount() {
		// Starts blank, exactly as clear leaves it.
		account = new CompanionUtilAccount();
		accessToken = "";
		refreshToken = "";
	}

	/**
	 * インスタンスを取得
	 *
	 * @return インスタンス
	 */
	public static CompanionUtilStoreAccount getInstance() {
		if (instance == null) {
			instance = new CompanionUtilStoreAccount();
		}
		return instance;
	}

	/**
	 * アカウント情報を設定
	 *
	 * @param account アカウント情報
	 */
	protected void setAccount(final CompanionUtilAccount account) {
		// Null resets to a blank account; otherwise account.copy() is stored instead of the
		// caller's object.
		if (account == null) {
			this.account = new CompanionUtilAccount();
		} else {
			this.account = account.copy();
		}
	}

	/**
	 * アクセストークンを設定
	 *
	 * @param token アクセストークン
	 */
	protected void setAccessToken(final String token) {
		this.accessToken = token;
	}

	/**
	 * クリア
	 */
	protected void clear() {
		account = new CompanionUtilAccount();
		accessToken = "";
		refreshToken = "";
	}

	/**
	 * リフレッシュトークンを設定
	 *
	 * @param token リフレッシュトークン
	 */
	protected void setRefreshToken(final String token) {
		this.refreshToken = token;
	}

	/**
	 * アカウントIDを取得
	 *
	 * @return アカウントID
	 */
	protected String getAccountId() {
		return account.accountId;
	}

	protected String getAccountName() {
		// The sign-in activity compares this name against a newly fetched account; a null name
		// accepts any account.
		return account.accountName;
	}

	/**
	 * AccessTokenを取得
	 *
	 * @return AccessToken
	 */
	protected String getAccessToken() {
		return accessToken;
	}

	/**
	 * RefreshTokenを取得
	 *
	 * @return RefreshToken
	 */
	protected String getRefreshToken() {
		return refreshToken;
	}

}
