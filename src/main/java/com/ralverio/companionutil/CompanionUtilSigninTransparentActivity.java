/*
 * Runs a sign-in that shows at most a spinning loading image. It binds the session service, checks
 * runtime permissions once the service connects, and then either starts an OAuth request or hands
 * off to the sign-in activity that has a UI. The OAuth result arrives in accountCallback, which
 * records a result code and then relaunches sign-in, shows an error dialog, or starts
 * AccountLoadTask to fetch the account with the access token. On success the task stores the
 * token, scope and account in singletons and finishes with RESULT_OK. The mode field tracks the
 * current stage and selects the error mapping and message id; releaseSession tears everything
 * down.
 */
package com.ralverio.companionutil;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ralverio.companionutil.web.CompanionUtilAccount;
import com.ralverio.companionutil.web.CompanionUtilAccountClient;
import com.ralverio.companionutil.web.CompanionUtilNpAccountManagerResult;
import com.ralverio.companionutil.web.CompanionUtilOAuthClient;
import com.ralverio.companionutil.web.CompanionUtilOAuthToken;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Set;

public class CompanionUtilSigninTransparentActivity extends CompanionUtilBaseLegacyActivity
		implements ActivityCompat.OnRequestPermissionsResultCallback, ICompanionUtilSessionServiceCallback {
	private static final String TAG = CompanionUtilSigninTransparentActivity.class.getSimpleName();
	
	/**
	 * Posts message 1 every 40 ms to drive the loading animation; it holds the activity only
	 * weakly.
	 */
	private final MyHandler handler = new MyHandler(this);
	private CompanionUtilOAuthClient oauthClient;
	private CompanionUtilAccountClient accountClient;
	private ICompanionUtilSessionService sessionService;
	/**
	 * True only when bindService succeeded; releaseSession checks it so unbindService runs at most
	 * once.
	 */
	private boolean serviceBound = false;
	/**
	 * Non-null while an account fetch may be running, so releaseSession can cancel it.
	 */
	private AccountLoadTask loadTask;
	/**
	 * The one error dialog on screen; showErrorDialog does nothing while this is set, so the first
	 * error shown wins.
	 */
	private AlertDialog dialog;
	private Mode mode = Mode.UNKNOWN;
	/**
	 * Normalised in onCreate to 261–264: 262 makes doSignin skip OAuth, and 264 makes both
	 * relaunch methods finish with an error instead of starting another sign-in.
	 */
	private int requestCode = 0;
	/**
	 * The last error code recorded by any failure path; showGenericError prints it in hex and the
	 * error dialog passes it as the third argument of finishWithResult.
	 */
	private int resultCode = 0;
	/**
	 * Grows by 12 degrees per 40 ms frame, so a full turn takes 30 frames, about 1.2 s.
	 */
	private float rotationAngle = 0f;
	/**
	 * Set only for theme 0, which is the only case that sets a layout containing the loading
	 * image.
	 */
	private boolean showLoading = false;
	private Bitmap loadingBitmap;
	
	private void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	private int getResultCode() {
		return this.resultCode;
	}
	
	/**
	 * Called from onPause when finishing and again from onDestroy; the second call finds
	 * everything null or false and does nothing. The binding is released separately through
	 * serviceBound, so it is undone even if the service never connected.
	 */
	private void releaseSession() {
		if (sessionService != null) {
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// A pending OAuth request is cancelled only while the OAuth stage is active.
			if (mode == Mode.OAUTH) {
				oauthClient.cancel();
			}
			// Unregistering before dropping the reference stops the service from calling back into
			// a finished activity.
			sessionService.unregisterCallback(this);
			sessionService = null;
		}
		if (serviceBound) {
			serviceBound = false;
			unbindService(serviceConnection);
		}
	}
	
	@Override
	public void onEvent(int stage, Object res) {
		CompanionUtilLogUtil.info(TAG, "onResultReady recv[" + stage + "]");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		CompanionUtilLogUtil.verbose(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which happens later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		oauthClient = CompanionUtilOAuthClient.INSTANCE;
		accountClient = new CompanionUtilAccountClient(new CompanionUtilNpConfig().getToken(this));
		
		// 初期化
		final int reqCode = getIntent().getIntExtra("request_code", 261);
		// Unknown codes fall back to 261: an extra of 300 becomes 261, and a missing extra also
		// gives 261.
		switch (reqCode) {
			case 261:
			case 262:
			case 263:
			case 264:
				requestCode = reqCode;
				break;
			default:
				requestCode = 261;
				break;
		}
		
		// When the launching intent carries a data URI, the activity cancels at once and never
		// binds the service.
		if (getIntent().getData() == null) {
			// サービス開始と接続
			final Intent intent = new Intent(this, CompanionUtilSessionService.class);
			// Only starts the binding; the sign-in flow itself begins in onServiceConnected.
			serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			
			final int theme = getIntent().getIntExtra("type", 0);
			if (getIntent().getBooleanExtra("hasStatusBarColor", false)) {
				setupStatusBar();
			}
			
			// Any theme other than 0 leaves the content view unset and the animation off.
			switch (theme) {
				case 0:
					// 透過テーマ指定
					showLoading = true;
					final int res = getLayoutId("companionutil_layout_activity_signin_transparent");
					setContentView(res);
					break;
				default:
					break;
			}
		} else {
			finishWithResult(Activity.RESULT_CANCELED, -2131228415, 0);
		}
	}
	
	@Override
	protected void onStart() {
		CompanionUtilLogUtil.verbose(TAG, "onStart");
		super.onStart();
		// Clearing first keeps an onStart that follows onStop from starting a second timer chain,
		// which would double the rotation speed.
		handler.removeMessages(1);
		handler.sendMessageDelayed(handler.obtainMessage(1), 40L);
	}
	
	@Override
	protected void onPause() {
		CompanionUtilLogUtil.verbose(TAG, "onPause");
		super.onPause();
		// Releasing only when finishing keeps the session and the OAuth request alive across
		// pauses caused by the permission or account dialogs.
		if (isFinishing()) {
			releaseSession();
		}
	}
	
	@Override
	protected void onStop() {
		CompanionUtilLogUtil.verbose(TAG, "onStop");
		super.onStop();
		// Stops the animation while the activity is hidden; onStart restarts it.
		handler.removeMessages(1);
	}
	
	@Override
	protected void onDestroy() {
		CompanionUtilLogUtil.verbose(TAG, "onDestroy");
		super.onDestroy();
		handler.removeMessages(1);
		releaseSession();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();
		// Only the key-down is handled; it finishes with RESULT_CANCELED and zero codes, the same
		// as the cancel button.
		if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult(Activity.RESULT_CANCELED, 0, 0);
			// バックキーでの終了防止のために falseを返す
			return false;
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * キャンセルボタン押下時のイベントハンドラ
	 *
	 * @param view クリックされたアイテム
	 */
	public void onButtonCancelClick(final View view) {
		CompanionUtilLogUtil.debug(TAG, "onButtonCancelClick");
		finishWithResult(Activity.RESULT_CANCELED, 0, 0);
	}
	
	/**
	 * パーミッション要求の結果
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		
		final boolean granted = CompanionUtilRuntimePermissionUtils.verifyPermissions(grantResults);
		final boolean requestPermission = CompanionUtilRuntimePermissionUtils.shouldRequestPermissions(this, permissions);
		
		CompanionUtilLogUtil.info(TAG, "onRequestPermissionsResult[" + requestCode + "][" + granted + "][" + requestPermission + "]");
		
		switch (requestCode) {
			case 100: {
				if (granted) {
					oauthClient.prepare(this);
					doSignin();
				} else {
					finishWithResult(6, getErrorMessageId(), 0);
				}
			}
			default:
				break;
		}
	}
	
	/**
	 * ハンドラクラス
	 */
	private static class MyHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while delayed messages are still
		 * queued.
		 */
		private final WeakReference<CompanionUtilSigninTransparentActivity> activityRef;
		
		private MyHandler(final CompanionUtilSigninTransparentActivity activity) {
			super();
			activityRef = new WeakReference<>(activity);
		}
		
		@Override
		public void handleMessage(final Message msg) {
			final CompanionUtilSigninTransparentActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			
			// Ignoring messages once finishing ends the animation chain, because only
			// updateLoadingAnimation re-posts message 1.
			if (activity.isFinishing()) {
				return;
			}
			
			switch (msg.what) {
				case 1:
					// タイマで次のアニメーションを実行
					activity.updateLoadingAnimation();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * サービス接続時のコールバック
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName className, final IBinder service) {
			CompanionUtilLogUtil.debug(TAG, "onServiceConnected");
			// The cast works only for the local binder returned by CompanionUtilSessionService. If
			// getService returns null, the code only logs it, and neither the permission check nor
			// sign-in begins.
			sessionService = ((CompanionUtilSessionService.SessionServiceBinder) service).getService();
			if (sessionService == null) {
				CompanionUtilLogUtil.error(TAG, "getService() is failed");
			} else {
				sessionService.registerCallback(CompanionUtilSigninTransparentActivity.this);
				// Sign-in therefore starts only after the service is connected and this activity
				// is registered with it.
				checkPermissions();
			}
		}
		
		@Override
		public void onServiceDisconnected(final ComponentName className) {
			CompanionUtilLogUtil.debug(TAG, "onServiceDisconnected");
			// Clearing sessionService makes releaseSession skip its teardown, but serviceBound
			// stays true, so the unbind still happens.
			if (sessionService != null) {
				sessionService.unregisterCallback(CompanionUtilSigninTransparentActivity.this);
				sessionService = null;
			}
		}
	};

	
	/**
	 * OAuthコールバック
	 */
	private final AccountManagerCallback<Bundle> accountCallback = new AccountManagerCallback<Bundle>() {
		@Override
		public void run(final AccountManagerFuture<Bundle> future) {
			try {
				if (isFinishing()) {
					return;
				}
				
				final CompanionUtilNpAccountManagerResult authInfo = new CompanionUtilNpAccountManagerResult();
				authInfo.readResult(future);
				// A user cancel returns RESULT_CANCELED with zero codes and shows no dialog.
				if (authInfo.isCanceled()) {
					finishWithResult(Activity.RESULT_CANCELED, 0, 0);
					return;
				}
				
				handleResult(authInfo);
				
				if (authInfo.hasIntent()) {
					CompanionUtilLogUtil.warning(TAG, "need to signin with UI");
					relaunchSigninWithUi();
					return;
				} else if (authInfo.isHttpGone()) {
					final String msg = getResources().getString(getStringId("com_ralverio_companionutil_msg_error_psn_closed"));
					showErrorDialog(msg, false);
					return;
				} else if (authInfo.isServiceUnavailable()) {
					// メンテ中
					final String msg = getResources().getString(getStringId("com_ralverio_companionutil_msg_error_psn_maintenance"));
					showErrorDialog(msg, false);
					return;
				} else if (authInfo.isRecoverable()) {
					showGenericError(true);
					return;
				} else if (!authInfo.isFailure()) {
					final CompanionUtilOAuthToken token = new CompanionUtilOAuthToken();
					token.accessToken = authInfo.getAccessToken();
					token.refreshToken = authInfo.getIdToken();
					token.idToken = authInfo.getIdToken();
					token.scope = authInfo.getDigest();
					if (CompanionUtilOAuthClient.matchesScope(getApplicationContext(), token.scope)) {
						startLogin(token);
						return;
					}
					relaunchSignin();
					return;
				} else {
					// A plain failure keeps the code from handleResult and falls through to the
					// generic error without re-sign-in.
					CompanionUtilLogUtil.warning(TAG, "signin failed:" + authInfo.toString());
				}
			} catch (AuthenticatorException e) {
				CompanionUtilLogUtil.error(TAG, e.getClass() + ":" + e.getMessage());
				// Errors while reading the future set their own fixed code and also end in
				// showGenericError(false).
				setResultCode(-2131227389);
			} catch (IOException e) {
				CompanionUtilLogUtil.error(TAG, e.getClass() + ":" + e.getMessage());
				setResultCode(-2131227388);
			}
			// Reached by the final failure branch and by both catch blocks.
			showGenericError(false);
		}
	};
	
	/**
	 * サーバエラーをマッピング
	 * @param httpStatusCode HTTPステータスコード
	 * @param errorCode エラーコード
	 */
	private void mapServerError(final int httpStatusCode, final int errorCode) {
		// LOGIN uses convertSceErrorCode, while OAUTH and UNKNOWN use the extended variant. This
		// is called from handleResult during OAuth and from AccountLoadTask's background thread
		// after mode is LOGIN.
		final int resultCode;
		switch (mode) {
			case LOGIN:
				resultCode = CompanionUtilSceServerError.convertSceErrorCode(errorCode, httpStatusCode);
				break;
			case OAUTH:
			default:
				resultCode = CompanionUtilSceServerError.convertExtendedSceErrorCode(errorCode, httpStatusCode);
				break;
		}
		setResultCode(resultCode);
	}
	
	/**
	 * Activity終了
	 *
	 * @param resultCode リザルトコード
	 * @param msgId エラーメッセージID
	 * @param errorCode エラーコード
	 */
	private void finishWithResult(final int resultCode, final int msgId, final int errorCode) {
		// resultCode serves both as the activity result and as the SigninData error. setResult
		// must come before finish for the caller to receive it.
		CompanionUtilLogUtil.info(TAG, "finishResult");
		
		final Intent intent = new Intent();
		final CompanionUtilSigninData data = new CompanionUtilSigninData();
		data.setError(resultCode);
		data.setDetailError(msgId);
		data.setPsnError(errorCode);
		intent.putExtra("SigninData", data);
		
		setResult(resultCode, intent);
		
		finish();
	}
	
	/**
	 * リザルトを処理
	 *
	 * @param authInfo  NpAccountManagerResult
	 */
	private void handleResult(final CompanionUtilNpAccountManagerResult authInfo) {
		// A status of 0 means there is no HTTP status, so the reason code is used as is: status 0
		// with reason 5 gives resultCode 5. A nonzero status goes through mapServerError instead.
		final int reason = authInfo.getReasonCode();
		final int statusCode = authInfo.getHttpStatusCode();
		final int errorCode = authInfo.getVersaErrorCode();
		if (statusCode == 0) {
			setResultCode(reason);
		} else {
			mapServerError(statusCode, errorCode);
		}
	}
	
	/**
	 * 再Signin
	 */
	private void relaunchSignin() {
		// Finishes without setResult; FORWARD_RESULT in startSigninActivity makes the new activity
		// answer this one's caller. Mode is reset, so its error id falls back to the default.
		if (requestCode != 264) {
			mode = Mode.UNKNOWN;
			startSigninActivity(262);
			finish();
		} else {
			finishWithResult(7, -2131228159, 0);
		}
	}
	
	/**
	 * UIつきで再Signin
	 */
	private void relaunchSigninWithUi() {
		// Same as relaunchSignin, but starts the sign-in activity with request 261.
		if (requestCode != 264) {
			mode = Mode.UNKNOWN;
			startSigninActivity(261);
			finish();
		} else {
			finishWithResult(7, -2131228159, 0);
		}
	}
	
	/**
	 * アカウント情報の取得を開始
	 *
	 * @param oauthToken OAuthトークン
	 */
	private void startLogin(final CompanionUtilOAuthToken oauthToken) {
		// Mode must be LOGIN before the task runs so that its server errors use the LOGIN mapping
		// and message id.
		mode = Mode.LOGIN;
		loadTask = new AccountLoadTask();
		loadTask.execute(oauthToken);
	}
	
	/**
	 * エラーダイアログ
	 *
	 * @param message   エラーメッセージ
	 * @param reSignin  再signinする
	 */
	private void showErrorDialog(final String message, final boolean reSignin) {
		if (dialog == null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(CompanionUtilSigninTransparentActivity.this, R.style.CompanionUtil_Theme_DialogAlert);
			builder.setMessage(message);
			builder.setPositiveButton(getResources().getString(getStringId("com_ralverio_companionutil_msg_ok")), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (CompanionUtilSigninTransparentActivity.this.dialog != null) {
						CompanionUtilSigninTransparentActivity.this.dialog.dismiss();
						CompanionUtilSigninTransparentActivity.this.dialog = null;
					}
					// OK and cancel take the same path: clear the dialog field, then relaunch, or
					// finish with result 3, the mode's message id and the recorded code.
					if (reSignin) {
						relaunchSignin();
					} else {
						finishWithResult(3, getErrorMessageId(), getResultCode());
					}
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (CompanionUtilSigninTransparentActivity.this.dialog != null) {
						CompanionUtilSigninTransparentActivity.this.dialog.dismiss();
						CompanionUtilSigninTransparentActivity.this.dialog = null;
					}
					if (reSignin) {
						relaunchSignin();
					} else {
						finishWithResult(3, getErrorMessageId(), getResultCode());
					}
				}
			});
			// When already finishing, no dialog is shown and the dialog field stays null.
			if (!isFinishing()) {
				dialog = builder.show();
			}
		}
	}
	
	/**
	 * 一般的なエラー表示
	 *
	 * @param reSignin  再signinするか
	 */
	private void showGenericError(final boolean reSignin) {
		final String errorOccurred = getResources().getString(getStringId("com_ralverio_companionutil_msg_error_occurred"));
		final String lineBreak = "\n";
		// Eight uppercase hex digits of the int: 255 gives "(C-000000FF)", and negative codes
		// print as two's complement, so -1 gives "(C-FFFFFFFF)".
		final String errorCodeText = "(C-" + String.format(Locale.ENGLISH, "%08x", getResultCode()).toUpperCase(Locale.ENGLISH) + ")";
		showErrorDialog(errorOccurred + lineBreak + errorCodeText, reSignin);
	}
	
	
	/**
	 * 次のアクティビティを起動
	 *
	 * @param code リクエスト
	 */
	private void startSigninActivity(final int code) {
		final Intent intent = new Intent(this, CompanionUtilSigninActivity.class);
		// The new activity's result goes to whoever started this one, which is why the relaunch
		// methods call finish right after.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		intent.putExtra("request_code", code);
		startActivity(intent);
	}
	
	/**
	 * サインイン
	 */
	private class AccountLoadTask extends AsyncTask<CompanionUtilOAuthToken, Void, CompanionUtilAccount> {
		private final String tag = AccountLoadTask.class.getSimpleName();
		/**
		 * Set only for HTTP error responses; network exceptions leave it false, so they never
		 * offer re-sign-in.
		 */
		private boolean loginFailed;
		private CompanionUtilOAuthToken token;
		
		@Override
		protected CompanionUtilAccount doInBackground(final CompanionUtilOAuthToken... params) {
			CompanionUtilLogUtil.info(tag, "doInBackground");
			try {
				loginFailed = false;
				token = params[0];
				return accountClient.fetchAccount(token.accessToken);
			} catch (UnknownHostException e) {
				CompanionUtilLogUtil.warning(tag, e.getClass() + " : " + e.getMessage());
				setResultCode(-2131228665);
			} catch (SocketException e) {
				CompanionUtilLogUtil.warning(tag, e.getClass() + " : " + e.getMessage());
				setResultCode(-2131228666);
			} catch (SocketTimeoutException e) {
				CompanionUtilLogUtil.warning(tag, e.getClass() + " : " + e.getMessage());
				setResultCode(-2131228668);
			} catch (CompanionUtilHttpResponseLoginException e) {
				CompanionUtilLogUtil.warning(tag, e.getClass() + " : " + e.getMessage());
				loginFailed = true;
				mapServerError(e.getStatusCode(), e.getErrorCode());
			} catch (CompanionUtilHttpResponseException e) {
				CompanionUtilLogUtil.warning(tag, e.getClass() + " : " + e.getMessage());
				loginFailed = true;
				mapServerError(e.getStatusCode(), e.getErrorCode());
			} catch (IOException e) {
				CompanionUtilLogUtil.warning(tag, e.getClass() + " : " + e.getMessage());
				setResultCode(-2131228415);
			}
			// A null result tells onPostExecute the fetch failed.
			return null;
		}
		
		@Override
		protected void onCancelled() {
			CompanionUtilLogUtil.info(tag, "onCancelled");
		}
		
		@Override
		protected void onPostExecute(final CompanionUtilAccount account) {
			CompanionUtilLogUtil.info(tag, "onPostExecute:" + account);
			if (account == null) {
				// Re-sign-in is offered only when already signed in and the server rejected the
				// request; a timeout, for example, leads to a dialog that finishes with result 3.
				showGenericError(CompanionUtilManager.isSignedIn(getApplicationContext()) && loginFailed);
			} else {
				final CompanionUtilStoreToken storeToken = CompanionUtilStoreToken.getInstance();
				final CompanionUtilStoreAccount storeAccount = CompanionUtilStoreAccount.getInstance();
				
				// A different stored account name triggers a relaunch instead of an overwrite; a
				// null stored name accepts any account.
				if (storeAccount.getAccountName() != null && !storeAccount.getAccountName().equals(account.accountName)) {
					relaunchSignin();
					return;
				}
				// The token and scope are saved before the account, and only then is RESULT_OK
				// returned.
				storeToken.setToken(token);
				CompanionUtilOAuthClient.saveScope(getApplicationContext(), token.scope);
				
				storeAccount.setAccount(account);
				finishWithResult(Activity.RESULT_OK, 0, 0);
			}
		}
	}
	
	/**
	 * ログインモード定義
	 */
	private enum Mode {
		UNKNOWN,
		OAUTH,
		LOGIN,
	}
	
	/**
	 * エラー時のメッセージ表示IDを取得
	 *
	 * @return メッセージID
	 */
	private int getErrorMessageId() {
		// OAUTH and UNKNOWN share one id; only LOGIN differs.
		switch (mode) {
			case OAUTH:
				return -2131228159;
			case LOGIN:
				return -2131227903;
			case UNKNOWN:
			default:
				return -2131228159;
		}
	}
	
	/**
	 * サインインの実行
	 */
	private void doSignin() {
		try {
			// Request 262 skips OAuth and goes straight to the sign-in activity. An
			// ActivityNotFoundException from either path sets code 0 and shows the generic error.
			if (requestCode != 262) {
				startOAuth();
			} else {
				relaunchSignin();
			}
		} catch (ActivityNotFoundException e) {
			CompanionUtilLogUtil.error(TAG, "doSignin: No Activity");
			setResultCode(0);
			showGenericError(false);
		}
	}
	
	/**
	 * OAuth開始
	 */
	private void startOAuth() {
		// Set before signin so that releaseSession cancels this request. Results arrive in
		// accountCallback and exceptions in exceptionCallback.
		mode = Mode.OAUTH;
		oauthClient.signin(CompanionUtilStoreInitialInfo.getInstance().getPrimaryId(), CompanionUtilStoreInitialInfo.getInstance().getScope(), accountCallback, exceptionCallback);
	}
	
	/**
	 * Permissionチェック
	 */
	private void checkPermissions() {
		// If all permissions are held, sign-in starts. Otherwise, on target SDK 23 or later, they
		// are requested with code 100 and the flow continues in onRequestPermissionsResult; older
		// targets finish with result 6.
		final Set<String> permissions = oauthClient.getRequiredPermissions(this);
		if (CompanionUtilRuntimePermissionUtils.checkSelfPermissions(this, permissions)) {
			oauthClient.prepare(this);
			doSignin();
		} else if (CompanionUtilRuntimePermissionUtils.isTargetSdkMarshmallowOrLater(this)) {
			// @formatter:off
			CompanionUtilRuntimePermissionUtils.requestPermissions(this, permissions, 100);
			// @formatter:on
		} else {
			finishWithResult(6, getErrorMessageId(), 0);
		}
	}
	
	private final CompanionUtilSigninExceptionCallback exceptionCallback = new CompanionUtilSigninExceptionCallback() {
		@Override
		public void onException(final Exception e) {
			final int resultCode;
			// NameNotFoundException, SecurityException and everything else each get their own
			// code, and all end in the generic error without re-sign-in.
			if (e instanceof PackageManager.NameNotFoundException) {
				resultCode = -2131227391;
			} else if (e instanceof SecurityException) {
				resultCode = -2131227390;
			} else {
				resultCode = -2131227387;
			}
			setResultCode(resultCode);
			showGenericError(false);
		}
	};
	
	/**
	 * アニメーションの更新
	 */
	private void updateLoadingAnimation() {
		// Returning without re-posting ends the timer chain for themes with no loading image.
		if (!showLoading) {
			return;
		}
		
		// 画像の回転・拡大
		final int loadingImageViewId = getIdResId("com_ralverio_companionutil_id_phone_loading_image_view");
		final ImageView loadingImage = (ImageView) findViewById(loadingImageViewId);
		// If the view is missing, drawing is skipped but the next frame is still scheduled.
		if (loadingImage != null) {
			if (loadingBitmap == null) {
				final int loadingImageId = getDrawableId("companionutil_drawable_podracer_loading_blue");
				loadingBitmap = BitmapFactory.decodeResource(getResources(), loadingImageId);
			}
			final int width = loadingBitmap.getWidth();
			final int height = loadingBitmap.getHeight();
			// Before layout these are 0, so the scale is 0 and the image is not visible until the
			// view is measured.
			final float viewWidth = loadingImage.getWidth();
			final float viewHeight = loadingImage.getHeight();
			
			final Matrix matrix = new Matrix();
			// ここで回転させる
			matrix.postRotate(rotationAngle, (float) width / 2, (float) height / 2);
			matrix.postScale(viewWidth / width, viewHeight / height);
			
			rotationAngle += 12.0f;
			
			loadingImage.setScaleType(ImageView.ScaleType.MATRIX);
			loadingImage.setImageMatrix(matrix);
		}
		
		// Re-posting every 40 ms gives about 25 frames per second.
		handler.sendMessageDelayed(handler.obtainMessage(1), 40L);
	}
}
