package com.ralverio.companionutil.web;

import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;
import com.ralverio.companionutil.CompanionUtilLogUtil;

import java.io.IOException;
import java.util.Date;

/**
 * アクセス結果クラス.
 * 
 */
public class CompanionUtilNpAccountManagerResult {
	/** ログ出力用tag */
	private static final String logTag = CompanionUtilNpAccountManagerResult.class.getSimpleName();

	/** エラーコード */
	private int errorCode = 0;

	/** エラーメッセージ */
	private String errorMessage = "";

	/** booleanな結果 */
	private boolean succeeded = false;

	/** Intent有無 */
	private boolean hasIntent = false;

	/** 理由コード */
	private int reasonCode = 0;

	/** VersaError HTTPステータスコード */
	private int httpStatusCode = 0;

	/** VersaErrorコード */
	private int versaErrorCode = 0;

	/** VersaError */
	private String versaError = "";

	/** VersaError詳細のdescriptionフィールド */
	private String versaErrorDescription = "";

	/** キャンセルフラグ */
	private boolean canceled = false;

	/** アクセストークン */
	private String accessToken = "";

	/** IDトークン */
	private String idToken = null;

	/** アクセストークン有効期限 */
	private String expirationDate = "";

	/** ダイジェスト情報 */
	private String digest = "";

	/** アクセストークン */
	private String authToken = null;

	/** アカウント */
	private String authAccount = null;

	/** アカウント種別 */
	private String authAccountType = null;

	/**
	 * 有効期限を秒数に変換し返すメソッド.
	 * 
	 * @param expirationTime
	 *            有効期限
	 * @return 有効期限の秒数表記を返す
	 */
	private String secondsUntil(final long expirationTime) {
		final long currentTime = new Date().getTime();
		final long diff = expirationTime - currentTime;
		// Milliseconds are truncated to whole seconds, so an expiry 90,500 ms ahead gives "90". An
		// expiry that has already passed gives "3599".
		final long seconds = ((diff >= 0) ? (diff / 1000) : 3599);
		return Long.toString(seconds);
	}

	/**
	 * アクセス結果を読み出すメソッド.
	 * 
	 * @param future
	 *            AccountManagerFutureオブジェクト
	 */
	public void readResult(AccountManagerFuture<Bundle> future) throws AuthenticatorException, IOException {
		// A null future throws. A cancelled future only sets canceled and leaves every other field
		// at its default.
		if (future == null) {
			throw new IOException("future is null");
		} else if (future.isCancelled()) {
			// 途中キャンセル
			this.canceled = true;
		} else {
			Bundle bundle = null;
			try {
				// AuthenticatorException and IOException from getResult propagate to the caller.
				bundle = future.getResult();
			} catch (OperationCanceledException e) {
				// 操作キャンセル
				this.canceled = true;
				return; // 異常終了
			}

			if (bundle == null) {
				throw new IOException("bundle is null");
			}

			// デバッグ用に結果のキーをログに吐き出す(トークンは出力しない)
			CompanionUtilLogUtil.debug(logTag, "input: " + bundle.keySet());

			if (bundle.containsKey(AccountManager.KEY_INTENT)) {
				// インテントが返ってきているかのチェック
				this.hasIntent = true;
			}

			// 結果Boolean取り出し
			this.succeeded = bundle.getBoolean("booleanResult", false);

			this.errorCode = bundle.getInt("errorCode", 0);
			this.errorMessage = bundle.getString("errorMessage", "");
			this.reasonCode = bundle.getInt("9qz", 0);
			this.httpStatusCode = bundle.getInt("ndb", 0);
			// An absent code reads as -1, unlike the other codes, which default to 0.
			this.versaErrorCode = bundle.getInt("Lqz", -1);
			this.versaError = bundle.getString("RhP", "");
			this.versaErrorDescription = bundle.getString("pob", "");

			// 成功時のみの取得項目
			if (this.succeeded) {
				// There is no default here, so a successful bundle without authtoken leaves
				// accessToken null instead of "".
				this.accessToken = bundle.getString("authtoken");
				this.idToken = bundle.getString("V4e", null);
				// getLong returns 0 for a missing key, and secondsUntil turns that into "3599".
				this.expirationDate = secondsUntil(bundle.getLong("SRQ"));
				this.digest = bundle.getString("pl1", "");

				// This reads the same key as accessToken, so both fields hold the same value.
				this.authToken = bundle.getString("authtoken", null);
				this.authAccount = bundle.getString("authAccount", null);
				this.authAccountType = bundle.getString("accountType", null);
			}

			// デバッグ用に結果のログを吐き出す
			CompanionUtilLogUtil.debug(logTag, "output:" + toString());
		}
	}

	/**
	 * インテント有無の状態を返すメソッド.
	 * 
	 * @return インテント有無の状態を返す
	 */
	public boolean hasIntent() {
		return hasIntent;
	}

	/**
	 * 理由コードを返すメソッド.
	 * 
	 * @return 理由コードを返す
	 */
	public int getReasonCode() {
		return reasonCode;
	}

	/**
	 * VersaError用のコードを返すメソッド
	 * 
	 * @return VersaErrorコードを返す
	 */
	public int getVersaErrorCode() {
		return versaErrorCode;
	}

	/**
	 * HTTPステータスコード取得を行うメソッド.
	 * 
	 * @return HTTPステータスコードを返す
	 */
	public int getHttpStatusCode() {
		return httpStatusCode;
	}

	/**
	 * アクセス失敗状態の確認を行うメソッド.
	 * 
	 * @return boolean true:失敗/false:それ以外
	 */
	public boolean isFailure() {
		// A cancellation never counts as a failure, even though succeeded is false.
		return (succeeded == false) && !isCanceled();
	}

	/**
	 * キャンセル状態の確認を行うメソッド.
	 * 
	 * @return boolean true:キャンセル/false:それ以外
	 */
	public boolean isCanceled() {
		// Any one of four sources marks a cancel: the future, the reason code, the account-manager
		// error code, or versa error code 4170.
		if (canceled) {
			return true;
		} else if (reasonCode == CommonReasonCode.CANCELED) {
			return true;
		} else if (errorCode == AccountManager.ERROR_CODE_CANCELED) {
			return true;
		} else if (versaErrorCode == 4170) {
			return true;
		}
		return false;
	}

	/**
	 * 410系のエラー時の状態を返すメソッド.
	 * 
	 * @return boolean true:410系エラー/false:それ以外
	 */
	public boolean isHttpGone() {
		return (httpStatusCode == 410);
	}

	/**
	 * 503エラー時の状態を返すメソッド.
	 * 
	 * @return boolean true:503系エラー/false:それ以外
	 */
	public boolean isServiceUnavailable() {
		return (httpStatusCode == 503);
	}

	/**
	 * リトライの余地のあるエラーか確認するメソッド.
	 * 
	 * @return boolean true:リトライ可能/false:それ以外
	 */
	public boolean isRecoverable() {
		if (!this.isFailure()) {
			return false;
		}

		// Retry is offered only for a failure with HTTP 400 and one of the listed codes, or HTTP
		// 401 with code 4167. Every other status, including 503, returns false.
		if (httpStatusCode == 400) {
			switch (versaErrorCode) {
			case 20:
			case 27:
			case 28:
			case 29:
			case 100:
			case 103:
			case 4159:
			case 4162:
			case 4165:
			case 4176:
				return true;
			}
			return false;
		}

		if (httpStatusCode == 401 && versaErrorCode == 4167) {
			return true;
		}

		return false;
	}

	/**
	 * アクセストークンの取得を行うメソッド.
	 * 
	 * @return アクセストークンを返す
	 */
	public String getAccessToken() {
		return this.accessToken;
	}

	/**
	 * IDトークンの取得を行うメソッド.
	 * 
	 * @return IDトークンを返す
	 */
	public String getIdToken() {
		return this.idToken;
	}

	public String getAuthToken() {
		return this.authToken;
	}

	/**
	 * アクセストークン有効期限を返すメソッド.
	 * 
	 * @return アクセストークン有効期限を返す
	 */
	public String getExpirationDate() {
		return this.expirationDate;
	}

	/**
	 * digestを返すメソッド.
	 * 
	 * @return digestを返す
	 */
	public String getDigest() {
		return this.digest;
	}

	@Override
	/** {@inheritDoc} */
	public String toString() {
		StringBuffer buff = new StringBuffer();
		buff.append("mErrorCode[" + this.errorCode + "],");
		buff.append("mErrorMessage[" + this.errorMessage + "],");
		buff.append("mBooleanResult[" + this.succeeded + "],");
		buff.append("mHasIntent[" + this.hasIntent + "],");
		buff.append("mReasonCode[" + this.reasonCode + "],");
		buff.append("mVersaErrorHttpStatusCode[" + this.httpStatusCode + "],");
		buff.append("mVersaErrorCode[" + this.versaErrorCode + "],");
		buff.append("mVersaError[" + this.versaError + "],");
		buff.append("mVersaErrorDescription[" + this.versaErrorDescription + "]");
		buff.append("mIsCanceled[" + this.canceled + "]");
		// トークン値は伏せて出力する
		buff.append("mAccessToken[" + (this.accessToken == null ? null : "***") + "]");
		buff.append("mIdToken[" + (this.idToken == null ? null : "***") + "]");
		buff.append("mAuthToken[" + (this.authToken == null ? null : "***") + "]");
		buff.append("mAuthAccount[" + this.authAccount + "]");
		buff.append("mAuthAccountType[" + this.authAccountType + "]");
		buff.append("mExpirationDate[" + this.expirationDate + "]");
		buff.append("mDigest[" + this.digest + "]");

		return buff.toString();
	}
}
