package com.ralverio.companionutil.web;

/**
 * トークンを保持する為のクラス.
 * 
 */
public class CompanionUtilOAuthToken implements Cloneable {
	/** アクセストークン情報 */
	public String accessToken = null;
	/** IDトークン情報 */
	public String idToken = null;
	/** リフレッシュトークン情報 */
	public String refreshToken = null;
	/** スコープ情報 */
	public String scope = null;

	/**
	 * メンバー値をコピーして返す.
	 * 
	 * @return コピーしたCompanionUtilOAuthTokenオブジェクトを返す
	 */
	public CompanionUtilOAuthToken copy() {
		try {
			// Uses Object.clone, because this.clone would recurse; the shallow copy shares only
			// immutable Strings. Cloneable is implemented, so the null return is never reached.
			return (CompanionUtilOAuthToken) super.clone();
		} catch (CloneNotSupportedException e) {
			// unexpected
		}
		return null;
	}

	@Override
	public Object clone() {
		return copy();
	}
}
