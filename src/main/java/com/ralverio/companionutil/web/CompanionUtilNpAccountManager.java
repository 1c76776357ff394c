package com.ralverio.companionutil.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralverio.companionutil.CompanionUtilLogUtil;
import com.draratro.snei.np.android.sso.client.OnExternalSsoEventListener;
import com.draratro.snei.np.android.sso.client.SsoClientAttribute;
import com.draratro.snei.np.android.sso.client.SsoClientConfiguration;
import com.draratro.snei.np.android.sso.client.SsoClientManager;
import com.draratro.snei.np.android.sso.client.SsoType;

import java.util.HashSet;
import java.util.Set;

/**
 * PSNアカウント系処理を一括するクラス.
 *
 */
public class CompanionUtilNpAccountManager {
	/** ログ出力用tag */
	private static final String logTag = CompanionUtilNpAccountManager.class.getSimpleName();

	/**
	 * 値を制限するためのenum型
	 */
	public enum EventType {
		/** SSOクライアントが無効になった時 */
		INSTANCE_INVALIDATED,
		/** サインアウトされた時 **/
		ACCOUNT_SIGNED_OUT,
		/** 端末にPSNアカウントが追加された時 */
		ACCOUNT_ADDED,
		/** 端末のPSNアカウントが変更された時 */
		ACCOUNT_CHANGED,
		/** 端末からPSNアカウントが削除された時 */
		ACCOUNT_REMOVED,
	}

	// SSOクライアントの属性を差し替えるクラス
	private static final class NpSsoClientAttribute extends SsoClientAttribute {
		/**
		 * This set is shared by all instances. getTrustedSignatures copies it on each call, so the
		 * static set is never changed after class load.
		 */
		private final static HashSet<String> sTrustedSignatures = new HashSet<String>();

		static {
			sTrustedSignatures.add("A8A38AB5211111CB448E2A3732C702D32CFB47E0");
		}

		private final String mPackageName;
		private final int mVariant;

		public NpSsoClientAttribute(final String packageName, final int variant) {
			mPackageName = packageName;
			mVariant = variant;
		}

		/** {@inheritDoc} */
		@Override
		public String getPackageName() {
			// Unknown packages fall back to the base attribute's values, so only the two listed
			// packages override them.
			return this.isKnownPackage() ? mPackageName : super.getPackageName();
		}

		/** {@inheritDoc} */
		@Override
		public Set<String> getTrustedSignatures() {
			if (this.isKnownPackage()) {
				// Adds the base class's signatures to these fixed ones and returns a new set on
				// every call.
				final Set<String> signatures = new HashSet<String>(sTrustedSignatures);
				signatures.addAll(super.getTrustedSignatures());
				return signatures;
			} else {
				return super.getTrustedSignatures();
			}
		}

		public int getVariant() {
			return mVariant;
		}

		public boolean isKnownPackage() {
			if ("com.scee.psxandroid".equals(mPackageName)) {
				// This package counts as known only for a nonzero variant. configure passes
				// variant 0 for it, which leaves the base attribute in effect.
				return (mVariant != 0);
			} else if ("com.ralverio.systemcompanionappsample".equals(mPackageName)) {
				return true;
			} else {
				CompanionUtilLogUtil.warning(logTag, "unknown packageName: " + mPackageName);
				return false;
			}
		}

		@Override
		public boolean equals(final Object o) {
			// Compares effective package names, so two unknown attributes with the same variant
			// are equal even when their stored names differ.
			if (o != null && o instanceof NpSsoClientAttribute) {
				final NpSsoClientAttribute other = (NpSsoClientAttribute) o;
				return other.getPackageName().equals(getPackageName()) && (other.getVariant() == getVariant());
			} else {
				return false;
			}
		}
	}

	/** コールバックメソッド実装用のIFオブジェクト */
	private ICompanionUtilNpAccountManagerCallback callback;

	/** 通信用のコンテキスト */
	private Context context;

	/** 現在の属性情報(ライブラリ単位でのシングルトン) */
	private static NpSsoClientAttribute currentAttribute;

	/**
	 * アカウントマネージャーのコンストラクタ.
	 *
	 * @param context
	 *            コンテキスト
	 * @param callback
	 *            コールバックメソッド
	 */
	public CompanionUtilNpAccountManager(Context context, ICompanionUtilNpAccountManagerCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * 設定情報を構成する.
	 *
	 * @param context
	 *            コンテキスト
	 * @param variant
	 *            パッケージ選択用パラメータ
	 */
	public static void configure(Context context, int variant) {
		// Variant 1 selects the sample package; every other value, including 0 and negatives,
		// selects the other package.
		final String packageName = (variant == 1) ? "com.ralverio.systemcompanionappsample"
				: "com.scee.psxandroid";
		final NpSsoClientAttribute attribute = new NpSsoClientAttribute(packageName, variant);
		// equals(null) is false, so the first call always installs the attribute. A repeat call
		// with the same effective values leaves the configuration and the OAuth client untouched.
		// The static field is shared by every manager.
		if (!attribute.equals(currentAttribute)) {
			currentAttribute = attribute;
			SsoClientConfiguration.setAttribute(currentAttribute);
			// The OAuth client is reset only when the package is known.
			if (currentAttribute.isKnownPackage()) {
				resetOAuthClient();
			}
		}
	}

	/**
	 * イベント発行を行うメソッド.
	 *
	 * @param eventType
	 *            発行するイベントタイプ
	 */
	private void notifyEvent(EventType eventType) {
		// 今は何もしない
	}

	/**
	 * イベントを配信するメソッド.
	 */
	private void dispatchEvent(final EventType eventType, final Bundle bundle) {
		notifyEvent(eventType);
		// callback must be non-null; the constructor does not check it, so a null callback throws
		// here.
		callback.onAccountEvent(eventType, bundle);
	}

	/**
	 * OAuthClientを再構築するメソッド.
	 */
	private static void resetOAuthClient() {
		CompanionUtilOAuthClient.INSTANCE.reset();
	}

	private final OnExternalSsoEventListener ssoEventListener = new OnExternalSsoEventListener() {
		@Override
		public void onSsoEvent(SsoClientManager.SsoEventType type, Bundle data) {
			CompanionUtilLogUtil.info(logTag, "onSsoEvent type: " + type);
			// Only these two SSO events are forwarded; all others are logged and dropped.
			switch (type) {
			case INSTANCE_INVALIDATED:
				// The reset happens before dispatch, so callbacks run after the OAuth client has
				// been rebuilt.
				resetOAuthClient();
				dispatchEvent(EventType.INSTANCE_INVALIDATED, data);
				break;
			case ACCOUNT_SIGNED_OUT:
				dispatchEvent(EventType.ACCOUNT_SIGNED_OUT, data);
				break;
			}
		}
	};

	/** アカウント情報受信用のブロードキャストレシーバ(共有用) */
	private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
		private void handleAccountAdded(Context context, Bundle data) {
			CompanionUtilLogUtil.warning(logTag, "onReceivedAccountAdd");
			dispatchEvent(EventType.ACCOUNT_ADDED, data);
		}

		private void handleAccountChanged(Context context, Bundle data) {
			CompanionUtilLogUtil.warning(logTag, "onReceivedAccountChange");
			dispatchEvent(EventType.ACCOUNT_CHANGED, data);
		}

		private void handleAccountRemoved(Context context, Bundle data) {
			CompanionUtilLogUtil.warning(logTag, "onReceivedAccountRemoval");
			dispatchEvent(EventType.ACCOUNT_REMOVED, data);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();
				final Bundle data = intent.getExtras();
				// A broadcast is acted on only when its extras pass isValidExtras and the SSO type
				// is SSO_SERVICE; anything else is ignored.
				if (CompanionUtilOAuthClient.isValidExtras(data)) {
					// ライブラリ単位でのSsoTypeチェック
					SsoType ssoType = CompanionUtilOAuthClient.INSTANCE.getSsoType();
					CompanionUtilLogUtil.info(logTag, "onReceive: ssoType = " + ssoType + " action = " + action);
					if (ssoType == SsoType.SSO_SERVICE) {
						if (action.equals("com.draratro.snei.np.android.sso.service.action.ACCOUNT_ADDED")) {
							handleAccountAdded(context, data);
						} else if (action.equals("com.draratro.snei.np.android.sso.service.action.ACCOUNT_CHANGED")) {
							handleAccountChanged(context, data);
						} else if (action.equals("com.draratro.snei.np.android.sso.service.action.ACCOUNT_REMOVED")) {
							handleAccountRemoved(context, data);
						}
					}
				}
			}
		}
	};

	/**
	 * ブロードキャストレシーバを登録するメソッド.
	 */
	private void registerReceivers() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.draratro.snei.np.android.sso.service.action.ACCOUNT_ADDED");
		filter.addAction("com.draratro.snei.np.android.sso.service.action.ACCOUNT_CHANGED");
		filter.addAction("com.draratro.snei.np.android.sso.service.action.ACCOUNT_REMOVED");
		// No permission and no handler are given, so onReceive runs on the main thread.
		context.registerReceiver(accountReceiver, filter, null, null);
	}

	/**
	 * ブロードキャストレシーバを登録解除するメソッド.
	 */
	private void unregisterReceivers() {
		// unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
		// release must come after initialize.
		context.unregisterReceiver(accountReceiver);
	}

	/**
	 * 初期化済みの物を解放するメソッド.
	 */
	public void release() {
		CompanionUtilOAuthClient.INSTANCE.release();
		unregisterReceivers();
	}

	/**
	 * 初期化を行うメソッド.
	 *
	 * @param type
	 *            初期化種別
	 */
	public void initialize(int type) {
		CompanionUtilOAuthClient.INSTANCE.initialize(context, ssoEventListener, null, type);
		registerReceivers();
	}

	/**
	 * 認証を要求するメソッド.
	 *
	 * @param requestType
	 *            要求種別
	 */
	public void requestAccess(int requestType) {
		CompanionUtilOAuthClient.INSTANCE.requestAccess(requestType);
	}
}
