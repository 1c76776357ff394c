package com.ralverio.companionutil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralverio.companionutil.web.CompanionUtilNpAccountManager;
import com.ralverio.companionutil.web.CompanionUtilOAuthClient;

import java.util.ArrayList;
import java.util.List;

/**
 * CompanionUtilのサービスを利用するためのクラスです。
 */
public class CompanionUtilManager {
	/**
	 * Tag passed to every log call made by this class.
	 */
	private static final String logTag = "CompanionUtilManager";
	private int requestCodeBase = 0;
	public static String discoveryAddress;
	private Activity activity;
	private Handler handler;
	private ICompanionUtilSessionService sessionService = null;
	/** Listener waiting for the service connection */
	private ICompanionUtilManagerOnCallbackListener callbackListener;

	/**
	 * Constructor of CompanionUtilManager
	 * @param requestCodeBase
	 */
	public CompanionUtilManager(int requestCodeBase) {
		this.requestCodeBase = requestCodeBase;
	}

	/**
	 * get result
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public Object getResult(int requestCode, int resultCode, Intent data) {
		CompanionUtilLogUtil.info(logTag, "getResult requestCode[" + requestCode + "]");
		// Launches send requestCode + requestCodeBase, so subtracting the base recovers the
		// operation; e.g. base 1000 and request 1263 give 263, the signin branch.
		switch (requestCode - requestCodeBase) {
		case 256:// operation 0x100
		{
			CompanionUtilServerData serverdata = null;
			if (data != null) {
				serverdata = (CompanionUtilServerData)data.getExtras().getSerializable("ServerData");
			}
			// With no intent or no extra, a placeholder with error 100 is returned, so each known
			// operation always yields a non-null object of its own type.
			if (serverdata == null) {
				serverdata = new CompanionUtilServerData(
						"unknown",
						"unknown",
						"unknown",
						0							// port
						);
				serverdata.setError(100);
			}
			return serverdata;
		}
		case 257:// operation 0x101
		{
			CompanionUtilRemoteOskData remoteOskData = null;
			if (data != null) {
				remoteOskData = (CompanionUtilRemoteOskData)data.getExtras().getSerializable("RemoteOskData");
			}
			if (remoteOskData == null) {
				remoteOskData = new CompanionUtilRemoteOskData();
				remoteOskData.setError(100);
			}
			return remoteOskData;
		}
		case 261:// 0x105
		case 262:// 0x106
		case 263:// 0x107
		case 264:// 0x108
		{
			CompanionUtilSigninData signinData = null;
			if (data != null) {
				signinData = (CompanionUtilSigninData)data.getExtras().getSerializable("SigninData");
			}
			if (signinData == null) {
				signinData = new CompanionUtilSigninData();
				signinData.setError(100);
			}
			return signinData;
		}
		case 265:// 0x109
		case 266:// 0x10A
		case 267:// 0x10B
		{
			CompanionUtilAuthorizationCodeData authorizationCodeData = null;
			if (data != null) {
				authorizationCodeData = (CompanionUtilAuthorizationCodeData)data.getExtras()
						.getSerializable("AuthorizationCodeData");
			}
			if (authorizationCodeData == null) {
				authorizationCodeData = new CompanionUtilAuthorizationCodeData();
				authorizationCodeData.setError(100);
			}
			return authorizationCodeData;
		}
		default:
			break;
		}
		// Any other operation returns the resultCode itself, capped at 100; e.g. -1 stays -1 and
		// 150 becomes 100.
		return resultCode > 100 ? 100 : resultCode;
	}

	/**
	 * start signin (transparent)
	 * @param type display type passed to the screen
	 */
	public void signinTransparent(int type) {
		CompanionUtilLogUtil.info(logTag, "signinTransparent call");
		this.launchDummyActivity(263, type);
	}

	/**
	 * Binding with CompanionUtil Service.<br>
	 * Connect with Service asynchronously
	 *
	 * @param activity The Activity that started CompanionUtil.
	 * @param callback A callback object that recieved a result of bindService.
	 */
	public void bindService2(Activity activity, @Nullable Handler handler,
							 @Nullable ICompanionUtilManagerOnCallbackListener callback) {
		CompanionUtilLogUtil.info(logTag, "bindService(callback) call");
		// A true return with sessionService still null means the bind is pending, and the listener
		// waits for onServiceConnected. When already bound, -1 is delivered at once; a failed bind
		// delivers 2.
		if (this.bindSessionService(activity, handler)) {
			if (sessionService == null) {
				// Only one pending listener is kept, so a second call before connection replaces
				// the first.
				this.callbackListener = callback;
				return;
			}
			deliverResult(callback, -1);
			return;
		}
		deliverResult(callback, 2);
	}

	/**
	 * Set CompanionUtil info.<br>
	 * When you call an API other than "bindService()", you do this method before calling that.
	 *
	 * @param initialInfo initial data to set.
	 * @throws CompanionUtilException
	 * @throws CompanionUtilInitialInfoException
	 */
	public void setInitialInfo(CompanionUtilInitialInfo initialInfo) {
		CompanionUtilLogUtil.info(logTag, "setInitialInfo call");
		// Requires a bound service, and may succeed only once while credentials are stored; a
		// second call throws with code 1.
		if (this.sessionService == null) {
			throw new CompanionUtilException("not exist bind service");
		}
		CompanionUtilStoreInitialInfo storeInitialInfo = CompanionUtilStoreInitialInfo.getInstance();
		if (storeInitialInfo.hasCredentials()) {
			throw new CompanionUtilInitialInfoException("already set initial Info", 1);
		}
		storeInitialInfo.setInitialInfo(initialInfo.copy());
		// activity is the one recorded by bindService2.
		CompanionUtilNpAccountManager.configure(activity, storeInitialInfo.getFlags());
		storeApplicationInfo(activity);
	}

	/**
	 * Start CompanionUtil Activity with the intent.
	 * @param intent
	 */
	private void startActivitySafely(Activity activity, Intent intent, int requestCode) {
		// Only logs, and the launch still goes ahead on a finishing activity.
		if (activity.isFinishing()) {
			CompanionUtilLogUtil.warning(logTag, "startActivityForResult on isFinishing");
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * CompanionUtil のサービス画面（Activity）を起動します。起動するサービス画面はスタート引数で決定します。
	 * @param requestCode
	 * @param type display type passed to the screen
	 * @throws CompanionUtilException BindServiceされていません。
	 * @throws CompanionUtilInitialInfoException SetInitialInfoがよばれていません。
	 */
	private void launchDummyActivity(int requestCode, int type) {
		this.launchDummyActivity(requestCode, type, null);
	}

	private void launchDummyActivity(int requestCode, int type, CompanionUtilServerData serverData) {
		// Preconditions, in this order: a bound service, then stored credentials (code 2).
		if (this.sessionService == null) {
			throw new CompanionUtilException("not exist bind service");
		}
		if (!CompanionUtilStoreInitialInfo.getInstance().hasCredentials()) {
			throw new CompanionUtilInitialInfoException("not set initial data", 2);
		}
		Activity activity = getActivity();
		Intent intent = new Intent(activity, CompanionUtilDummyActivity.class);
		intent.putExtra("request_code", requestCode);
		intent.putExtra("result_code", -1);
		intent.putExtra("type", type);
		intent.putExtra("ServerData", serverData);
		intent.putExtra(
				"hasStatusBarColor",
				CompanionUtilBaseActivity.isTranslucentStatusBar(activity.getWindow()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// getResult subtracts requestCodeBase again to find the operation.
		startActivitySafely(activity, intent, requestCode + requestCodeBase);
	}

	/**
	 * Unbind CompanionUtil Service.
	 *
	 */
	public void unbindService2() {
		CompanionUtilLogUtil.info(logTag, "unbindService call");
		// Read before unbindSessionService, which sets the field to null; that call also throws
		// when not bound.
		Activity activity = getActivity();
		this.unbindSessionService();

		Intent intent = new Intent(activity, CompanionUtilDummyActivity.class);
		// Operation 260 has no case in getResult, so its result comes back as the capped
		// resultCode.
		intent.putExtra("request_code", 260);
		intent.putExtra("result_code", -1);
		intent.putExtra(
				"hasStatusBarColor",
				CompanionUtilBaseActivity.isTranslucentStatusBar(activity.getWindow()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivitySafely(
				activity,
				intent,
				260 + requestCodeBase);
	}

	/**
	 * Show the signin screen (through the screen).
	 * @param type display type passed to the screen
	 */
	public void signinTransparentWithoutForm(int type) {
		CompanionUtilLogUtil.info(logTag, "signinTransparentWithoutForm call");
		this.launchDummyActivity(
				264,
				type);
	}

	/**
	 * Show A login screen for another user.
	 */
	public void signinAsAnotherUser() {
		CompanionUtilLogUtil.info(logTag, "signinAsAnotherUser call");
		this.launchDummyActivity(
				262,
				65535);
	}

	/**
	 * Connect to a console and boot the application (result: ServerData).
	 * @param serverData the console to connect to, or null to choose one from the history or the
	 *                   console list
	 */
	public void connect(@Nullable CompanionUtilServerData serverData) {
		CompanionUtilLogUtil.info(logTag, "connect call");
		this.launchDummyActivity(256, 0, serverData);
	}

	/**
	 * Start authorization (result: AuthorizationCodeData).
	 */
	public void authorize() {
		CompanionUtilLogUtil.info(logTag, "authorize call");
		this.launchDummyActivity(265, 65535);
	}

	/**
	 * Start authorization for another user (result: AuthorizationCodeData).
	 */
	public void authorizeAsAnotherUser() {
		CompanionUtilLogUtil.info(logTag, "authorizeAsAnotherUser call");
		this.launchDummyActivity(266, 65535);
	}

	/**
	 * Start authorization (transparent; result: AuthorizationCodeData).
	 * @param type display type passed to the screen
	 */
	public void authorizeTransparent(int type) {
		CompanionUtilLogUtil.info(logTag, "authorizeTransparent call");
		this.launchDummyActivity(267, type);
	}

	/**
	 * Show the remote keyboard of the connected console (result: RemoteOskData).
	 * @param mode start mode (bit 1: finish when the session is disconnected)
	 * @param slideOut slide the screen out when it finishes
	 * @throws CompanionUtilException BindServiceされていません。
	 */
	public void startRemoteOsk(int mode, boolean slideOut) {
		CompanionUtilLogUtil.info(logTag, "startRemoteOsk call");
		if (this.sessionService == null) {
			throw new CompanionUtilException("not exist bind service");
		}
		Activity activity = getActivity();
		Intent intent = new Intent(activity, CompanionUtilRemoteOskActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("slideOut", slideOut);
		startActivitySafely(activity, intent, 257 + requestCodeBase);
	}

	/**
	 * Set the title ids of the caller's application: the one to boot, and what discovery looks for.
	 * @param titleIds title ids
	 * @throws CompanionUtilException BindServiceされていません。
	 */
	public void setTitleIds(List<String> titleIds) {
		CompanionUtilLogUtil.info(logTag, "setTitleIds call");
		this.requestService(15, new ArrayList<String>(titleIds));
	}

	/**
	 * Put the connected console in standby; the listener gets the result (-1: done).
	 * @param timeout time to wait for the console's answer
	 * @param listener listener of the result
	 * @throws CompanionUtilException BindServiceされていません。
	 */
	public void standby(long timeout, @Nullable ICompanionUtilManagerOnCallbackListener listener) {
		CompanionUtilLogUtil.info(logTag, "standby call");
		this.requestService(17, new CompanionUtilServiceCommandStandby(timeout, listener));
	}

	/**
	 * Start a search for consoles without connecting; the result reaches the Handler as message
	 * 513 (CompanionUtilDiscoveryResult).
	 * @param titleIds title ids to look for
	 * @throws CompanionUtilException BindServiceされていません。
	 */
	public void startAnonymousDiscovery(List<String> titleIds) {
		CompanionUtilLogUtil.info(logTag, "startAnonymousDiscovery call");
		this.requestService(27, new ArrayList<String>(titleIds));
	}

	/**
	 * Cancel the search started by startAnonymousDiscovery; message 513 does not come.
	 * @throws CompanionUtilException BindServiceされていません。
	 */
	public void cancelAnonymousDiscovery() {
		CompanionUtilLogUtil.info(logTag, "cancelAnonymousDiscovery call");
		this.requestService(28, null);
	}

	private void requestService(int command, Object parameter) {
		if (this.sessionService == null) {
			throw new CompanionUtilException("not exist bind service");
		}
		this.sessionService.request(command, parameter);
	}

	/**
	 * Acquire access token.
	 * @return Access token
	 * @throws CompanionUtilException BindServiceされていません。
	 * @throws CompanionUtilNotSigninException ログインされていません。
	 */
	public String getAccessToken() {
		CompanionUtilLogUtil.info(logTag, "getAccessToken call");
		if (this.sessionService == null) {
			throw new CompanionUtilException("not exist bind service");
		}
		CompanionUtilStoreToken storeToken = CompanionUtilStoreToken.getInstance();
		if (!storeToken.hasToken()) {
			throw new CompanionUtilNotSigninException("not exist access token");
		}
		return storeToken.getAccessToken();
	}

	/**
	 * True when an access token is stored.
	 */
	static boolean isSignedIn(Context context) {
		return CompanionUtilStoreToken.getInstance().hasToken();
	}

	/**
	 * Wipes the saved account digest; the signed-in token and account stay, since the console
	 * login that follows sends the account.
	 */
	static void clearSignInInfo(Context context) {
		CompanionUtilOAuthClient.clearScope(context);
	}

	/**
	 * Debug switch for discovery: on while the debug registry logs at debug level.
	 */
	static boolean isDebugMode() {
		return CompanionUtilDebugRegistry.getInstance().isLoggable(Log.DEBUG);
	}

	/**
	 * Emulator check by the build product name.
	 */
	static boolean isEmulator() {
		if (Build.PRODUCT.contains("google_sdk")) {
			return true;
		}
		if (Build.PRODUCT.startsWith("sdk")) {
			return true;
		}
		return false;
	}

	/**
	 * True when connected through Wi-Fi, or when running on an emulator.
	 */
	static boolean isWifiConnected(Context context) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
				.getActiveNetworkInfo();
		// && binds tighter than ||, so an emulator returns true whatever the network state, even
		// with no active network.
		return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected() || isEmulator();
	}

	static boolean isNetworkConnected(Context context) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
				.getActiveNetworkInfo();
		// False when there is no active network at all.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * Store information about the device and the calling application.
	 */
	static void storeApplicationInfo(Context context) {
		CompanionUtilStoreApplicationInfo info = CompanionUtilStoreApplicationInfo.getInstance();
		info.setType(3329);
		info.setIconUrl(getApplicationLabel(context));
		info.setUrl(Build.VERSION.RELEASE);
		info.setTitle(Build.MANUFACTURER + "/" + Build.MODEL);
		String packageName = context.getPackageName();
		info.setPackageName(packageName);
		try {
			info.setLabel(context.getPackageManager().getPackageInfo(packageName, 1).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// the version name stays unset
		}
	}

	/**
	 * Label of the launcher activity, or the application label if there is none.
	 */
	private static String getApplicationLabel(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		// The application label is the fallback; the first launcher activity found for this
		// package overrides it.
		String label = context.getApplicationInfo().loadLabel(packageManager).toString();
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setPackage(packageName);
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
			if (info.activityInfo.packageName.equals(packageName)) {
				label = info.activityInfo.loadLabel(packageManager).toString();
				break;
			}
		}
		return label;
	}

	private void unbindSessionService() {
		if (this.sessionService == null) {
			throw new CompanionUtilException("not exist bind service");
		}
		// Android does not call onServiceDisconnected for an explicit unbind, so the callback is
		// unregistered and the fields are cleared here.
		this.getActivity().unbindService(this.serviceConnection);
		this.sessionService.unregisterCallback(this.serviceCallback);
		this.sessionService = null;
		this.setActivity(null);
		this.handler = null;
	}

	private boolean bindSessionService(Activity activity, @Nullable Handler handler) {
		CompanionUtilAdjustRatio.initialize(activity.getApplicationContext());
		this.setActivity(activity);
		this.handler = handler;
		// Binds only when no session exists, but activity and handler are replaced on every call.
		if (this.sessionService == null) {
			Intent serviceIntent = new Intent(activity, CompanionUtilSessionService.class);
			serviceIntent.putExtra("KEY_IS_SYSTEM_COMPANION", false);
			return activity.bindService(serviceIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
		}
		return true;
	}

	private void setActivity(Activity activity) {
		this.activity = activity;
	}

	private Activity getActivity() {
		return this.activity;
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			CompanionUtilLogUtil.info(logTag, "onServiceDisconnected");
			// After the service goes away, APIs throw "not exist bind service" until
			// onServiceConnected runs again; activity and handler are kept.
			if (sessionService != null) {
				sessionService.unregisterCallback(serviceCallback);
				sessionService = null;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			CompanionUtilLogUtil.info(logTag, "onServiceConnected");
			// The binder must be a SessionServiceBinder; any other binder throws
			// ClassCastException.
			sessionService = ((CompanionUtilSessionService.SessionServiceBinder) binder).getService();
			if (sessionService == null) {
				CompanionUtilLogUtil.error(logTag, "getService() is failed");
				return;
			}
			sessionService.registerCallback(serviceCallback);
			// Completes a bindService2 call that was still waiting; clearing the listener makes it
			// fire only once.
			if (callbackListener != null) {
				deliverResult(callbackListener, -1);
				callbackListener = null;
			}
		}
	};

	private static void deliverResult(@Nullable ICompanionUtilManagerOnCallbackListener callback, int result) {
		// A null callback is ignored.
		if (callback != null) {
			CompanionUtilCallbackDeliver callbackDeliver =
					new CompanionUtilCallbackDeliver(callback);
			callbackDeliver.dispatchResult(result);
		}
	}

	private final ICompanionUtilSessionServiceCallback serviceCallback = new ICompanionUtilSessionServiceCallback() {
		@Override
		public void onEvent(int type, Object object) {
			CompanionUtilLogUtil.info(logTag, "onResultReady recv[" + type + "]");
			Message message;
			// forward service events to the handler; only event 14 carries an object
			switch (type) {
				// Mapping: 8 to 512, 14 to 513, 20 to 514, 21 to 515. Other events, and any event
				// when no handler is set, are dropped.
				case 8:
					if (CompanionUtilManager.this.handler != null) {
						message = CompanionUtilManager.this.handler.obtainMessage();
						message.what = 512;
						message.obj = null;
						break;
					} else {
						return;
					}
				case 14:
					if (CompanionUtilManager.this.handler != null) {
						message = CompanionUtilManager.this.handler.obtainMessage();
						message.what = 513;
						message.obj = object;
						break;
					} else {
						return;
					}
				case 20:
					if (CompanionUtilManager.this.handler != null) {
						message = CompanionUtilManager.this.handler.obtainMessage();
						message.what = 514;
						message.obj = null;
						break;
					} else {
						return;
					}
				case 21:
					if (CompanionUtilManager.this.handler != null) {
						message = CompanionUtilManager.this.handler.obtainMessage();
						message.what = 515;
						message.obj = null;
						break;
					} else {
						return;
					}
				default:
					return;
			}
			CompanionUtilManager.this.handler.sendMessage(message);
		}
	};
}
