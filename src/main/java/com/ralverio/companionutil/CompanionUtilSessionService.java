/*
 * A bound Android service that holds at most one session to a selected server, runs a normal and
 * an anonymous server discovery, and passes their events to registered listeners as numbered
 * events. Clients bind, which runs initServices to create the handler, stores, account manager and
 * receivers. They then fetch the service from SessionServiceBinder, register callbacks and drive
 * everything through request with a command number. Session and discovery objects call back into
 * this class, which updates the shared status stores and calls notifyCallbacks. While a session
 * runs, a 10-second foreground poll and two alarms decide when to force-close it, and onUnbind
 * undoes it all through cleanup.
 */
package com.ralverio.companionutil;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.ralverio.companionutil.web.CompanionUtilNpAccountManager;
import com.ralverio.companionutil.web.ICompanionUtilNpAccountManagerCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class CompanionUtilSessionService extends Service
		implements ICompanionUtilDiscoveryCallback,
					ICompanionUtilSessionCallback,
					ICompanionUtilSessionService
{
	private static final String TAG = "CompanionUtilSessionService";

	/**
	 * Polls every 10 seconds whether this package's process is in the foreground and stores the
	 * answer with setStandbyFlag. The alarm receiver reads that flag to decide whether to keep the
	 * session. The raw AsyncTask overrides at the bottom only cast and forward to the typed Task
	 * methods.
	 */
	private class ApplicationForegroundCheckTask extends AsyncTask
	{
		private boolean running = false;

		/**
		 * Returns true when a running process named after this package has foreground importance;
		 * the same process in the background, or no match, gives false. A null process list or any
		 * exception also gives true, so an unknown state keeps the session instead of letting it
		 * lapse.
		 */
		private boolean isApplicationActive()
		{
			CompanionUtilLogUtil.debug(TAG, "isApplicationActive");

			try
			{
				ActivityManager am = (ActivityManager) CompanionUtilSessionService.this.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
				if (appProcesses == null)
				{
					CompanionUtilLogUtil.warning(TAG, "isApplicationActive:true[appProcesses is null]");
					return true;
				}
				String packageName = CompanionUtilSessionService.this.getPackageName();
				for (Iterator it = appProcesses.iterator(); it.hasNext();)
				{
					ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) it.next();
					if (info.processName.equals(packageName))
					{
						CompanionUtilLogUtil.debug(TAG, "isApplicationActive:true:" + "importance = " + info.importance);
						if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
						{
							CompanionUtilLogUtil.debug(TAG, "isApplicationActive:true");
							return true;
						}
					}
				}
			}
			catch (Exception e)
			{
				CompanionUtilLogUtil.error(TAG, e.getClass() + " : " + e.getCause());
				CompanionUtilLogUtil.warning(TAG, "isApplicationActive:true[unknown]");
				return true;
			}
			CompanionUtilLogUtil.debug(TAG, "isApplicationActive:false");

			return false;
		}

		/**
		 * Loops until setRunning(false). Each pass posts a progress update, which AsyncTask runs
		 * on the main thread, then sleeps 10000 ms. The catch also absorbs the interrupt from
		 * cancel(true), after which the loop rechecks running; this is why callers clear running
		 * before cancelling.
		 */
		protected String doInBackgroundTask(Void...params)
		{
			CompanionUtilLogUtil.debug(TAG, "doInBackground start");

			while (this.running)
			{
				publishProgress(new String[] { "" });
				try
				{
					Thread.sleep(10000);
				}
				catch (Exception e)
				{
					CompanionUtilLogUtil.error(TAG, e.getClass() + " : " + e.getCause());
				}
			}

			CompanionUtilLogUtil.debug(TAG, "doInBackground end");

			return null;
		}

		/**
		 * Reached only when the loop ends without cancellation, since AsyncTask calls onCancelled
		 * rather than onPostExecute for a cancelled task.
		 */
		protected void onPostExecuteTask(String result)
		{
			super.onPostExecute(result);

			CompanionUtilLogUtil.debug(TAG, "onPostExecute");
		}

		public void setRunning(boolean isRun)
		{
			this.running = isRun;
		}

		/**
		 * Runs on the main thread once per 10-second tick, so the process check and the flag write
		 * happen there and not on the looping worker thread.
		 */
		protected void onProgressUpdateTask(String... progress)
		{
			super.onProgressUpdate(progress);

			CompanionUtilSessionService.this.setStandbyFlag(isApplicationActive());
		}

		@Override
		protected Object doInBackground(Object[] params)
		{
			return doInBackgroundTask((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			onPostExecuteTask((String) result);
		}

		@Override
		protected void onProgressUpdate(Object[] progress)
		{
			onProgressUpdateTask((String[]) progress);
		}
	}

	/**
	 * Holds the service only weakly so a pending delayed message does not keep it reachable; a
	 * message that arrives after the service is gone is dropped.
	 */
	private static class MyHandler extends Handler
	{
		private final WeakReference<CompanionUtilSessionService> serviceRef;

		public MyHandler(CompanionUtilSessionService service)
		{
			this.serviceRef = new WeakReference<CompanionUtilSessionService>(service);
		}

		@Override
		public void handleMessage(Message msg)
		{
			CompanionUtilSessionService service = null;

			CompanionUtilLogUtil.debug(TAG, "what[" + msg.what + "]");
			service = this.serviceRef.get();
			if (service == null)
			{
				return;
			}
			switch (msg.what)
			{
			// Message 768 is the anonymous discovery deadline. Command 27 sends it at once on
			// failure or 5000 ms after a successful start, and cleanup and command 28 remove it.
			// Whatever servers the anonymous callback collected by then go out as event 14.
			case 768:
				// アノニマスディスカバリーを止めて結果を通知
				service.anonymousDiscovery.stop();
				service.notifyCallbacks(14, service.discoveryResult);
			default:
			}
		}
	}

	/**
	 * Listener for the anonymous discovery. Unlike the outer class's discovery callbacks it
	 * forwards nothing to listeners. It only adds, removes or replaces entries in discoveryResult,
	 * which is reported when message 768 fires. It names itself with the same local-address string
	 * as the main discovery.
	 */
	class AnonymousDiscoveryCallback implements ICompanionUtilDiscoveryCallback
	{
		@Override
		public void onServerFound(CompanionUtilServerData server)
		{
			CompanionUtilLogUtil.debug(TAG, "Anonymous:addServer");
			CompanionUtilSessionService.this.discoveryResult.addServerData(server);
		}

		@Override
		public void onServerLost(CompanionUtilServerData server)
		{
			CompanionUtilLogUtil.debug(TAG, "Anonymous:deleteServer");
			CompanionUtilSessionService.this.discoveryResult.removeServerData(server);
		}

		@Override
		public String getDiscoveryName()
		{
			return CompanionUtilSessionService.this.getLocalIpAddress();
		}

		@Override
		public void onServerChanged(CompanionUtilServerData server)
		{
			CompanionUtilLogUtil.debug(TAG, "Anonymous:changeServer");
			CompanionUtilSessionService.this.discoveryResult.registerServerData(server);
		}
	}

	/**
	 * Returned from onBind; getService hands bound clients this instance through the
	 * ICompanionUtilSessionService interface.
	 */
	public class SessionServiceBinder extends Binder
	{
		ICompanionUtilSessionService getService()
		{
			return CompanionUtilSessionService.this;
		}
	}

	/**
	 * Listeners for every event code. onEvent is called synchronously on the thread that produced
	 * the event, and duplicates are not filtered.
	 */
	private final ArrayList<ICompanionUtilSessionServiceCallback> callbacks = new ArrayList();

	private CompanionUtilSession session = null;
	/**
	 * Server chosen by request command 1. Command 3 connects to its address and port, and the
	 * discovery callbacks match other servers against its GUID.
	 */
	private CompanionUtilServerData serverData;
	private CompanionUtilDiscovery discovery = null;
	/**
	 * Set by commands 21 and 22; command 3 takes the wakeup path only while this is true.
	 */
	private boolean discoveryRunning;
	/**
	 * True from a command 3 wakeup until the selected server changes or is lost, or command 22
	 * stops discovery. onServerChanged and onServerLost act on that server only while this is set.
	 */
	private boolean standbyActive;
	/**
	 * Set by command 15 and passed to game boot and to discovery start. Command 25 reads it, so
	 * the list must be set before that command is used.
	 */
	private ArrayList<String> titleIds = null;
	private CompanionUtilDiscovery anonymousDiscovery = null;
	private AnonymousDiscoveryCallback anonymousDiscoveryCallback;
	private CompanionUtilDiscoveryResult discoveryResult;
	private MyHandler handler;
	private CompanionUtilStoreToken storeToken;
	private CompanionUtilStoreAccount storeAccount;
	private CompanionUtilStoreInitialInfo storeInitialInfo;
	private CompanionUtilStoreBaseUrl storeBaseUrl;
	private CompanionUtilStoreApplicationInfo storeApplicationInfo;
	private CompanionUtilStoreHttpdStatus storeHttpdStatus;
	private CompanionUtilStoreScreenStatus storeScreenStatus;
	private CompanionUtilStoreOskStatus storeOskStatus;
	private CompanionUtilNpAccountManager npAccountManager;
	private ApplicationForegroundCheckTask foregroundCheckTask;
	private boolean wifiConnected = false;
	private CompanionUtilWakeup wakeup = null;
	/**
	 * Standby request waiting for its result. onStandbyResult answers it, and every close path
	 * clears it, so a result that arrives afterwards is handled as if no command were pending.
	 */
	private CompanionUtilServiceCommandStandby standbyCommand;
	/**
	 * Guards standbyFlag, which the main-thread foreground poll writes and the alarm receiver
	 * reads.
	 */
	private final Object lock = new Object();
	/**
	 * Holds the last isApplicationActive answer: true means the app was last seen in the
	 * foreground.
	 */
	private boolean standbyFlag;

	/**
	 * Called from onBind with option 1 and must run before request, since it creates the handler,
	 * stores and account manager that the commands use; cleanup reverses each registration. The
	 * Wi-Fi state read here is the baseline that setWifiConnected compares against, so only later
	 * changes trigger a close.
	 */
	private void initServices(int runtimePermissionOption)
	{
		this.wifiConnected = CompanionUtilManager.isWifiConnected(getApplicationContext());

		// アカウント管理の初期化
		this.npAccountManager = new CompanionUtilNpAccountManager(getApplicationContext(), this.npAccountCallback);
		this.npAccountManager.initialize(runtimePermissionOption);

		// ブロードキャストレシーバにconnectivityReceiverを登録します。
		// connectivityReceiverでWifiの接続状態の変更を受け取ります。
		registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		// ブロードキャストレシーバにalarmReceiverを登録します。
		// alarmReceiverでリピートアラームと切断アラームを受け取ります。
		IntentFilter alarmIntentFilter = new IntentFilter();
		alarmIntentFilter.addAction("com.ralverio.companionutil.ACTION_REPEAT_ALARM");
		alarmIntentFilter.addAction("com.ralverio.companionutil.ACTION_DISCONNECT_ALARM");
		registerReceiver(this.alarmReceiver, alarmIntentFilter);

		this.storeToken = CompanionUtilStoreToken.getInstance();
		this.storeAccount = CompanionUtilStoreAccount.getInstance();

		this.storeInitialInfo = CompanionUtilStoreInitialInfo.getInstance();
		this.storeBaseUrl = CompanionUtilStoreBaseUrl.getInstance();

		// アプリ状態
		this.storeApplicationInfo = CompanionUtilStoreApplicationInfo.getInstance();
		this.storeHttpdStatus = CompanionUtilStoreHttpdStatus.getInstance();
		this.storeScreenStatus = CompanionUtilStoreScreenStatus.getInstance();

		this.storeOskStatus = CompanionUtilStoreOskStatus.getInstance();

		this.anonymousDiscoveryCallback = new AnonymousDiscoveryCallback();
		// Created on the thread running onBind, which for a service is the main thread, so message
		// 768 is handled there.
		this.handler = new MyHandler(this);

		this.standbyCommand = null;
	}

	/**
	 * Acts only on transitions. Losing Wi-Fi force-closes the session with command 5, while
	 * regaining it only records the state that command 27 checks.
	 */
	private void setWifiConnected(boolean connected)
	{
		if (connected == this.wifiConnected) {
			return;
		}

		this.wifiConnected = connected;

		if (!connected)
		{
			CompanionUtilLogUtil.info(TAG, "Wifi Disconnected!!");
			request(5, null);
		}
	}

	/**
	 * Reads the int low byte first, the order in which WifiInfo and DhcpInfo hold addresses.
	 * Example: 0x0101A8C0 gives 192.168.1.1. The mask after each shift drops sign bits, so a top
	 * byte of 128 or more still prints as 0 to 255.
	 */
	private String formatIpAddress(int ip)
	{
		return String.format(Locale.ENGLISH, "%d.%d.%d.%d", new Object[] { Integer.valueOf(ip & 0xFF), Integer.valueOf(ip >> 8 & 0xFF), Integer.valueOf(ip >> 16 & 0xFF), Integer.valueOf(ip >> 24 & 0xFF) });
	}

	/**
	 * Iterates over a copy, so a listener that registers or unregisters inside onEvent does not
	 * disturb the loop; a listener added during the loop misses this event.
	 */
	private void notifyCallbacks(int what, Object object)
	{
		ArrayList<ICompanionUtilSessionServiceCallback> copyList = new ArrayList(this.callbacks);

		Iterator it = copyList.iterator();
		while (it.hasNext())
		{
			ICompanionUtilSessionServiceCallback callback = (ICompanionUtilSessionServiceCallback) it.next();
			callback.onEvent(what, object);
		}
	}

	private void setStandbyFlag(boolean standbyFlag)
	{
		synchronized (this.lock)
		{
			this.standbyFlag = standbyFlag;
		}
	}

	/**
	 * Runs from onUnbind. Alarms and the foreground poll are cancelled first. The timeout message
	 * is removed before anonymous discovery stops, so it cannot post event 14 afterwards.
	 * Discoveries are stopped only when a session exists. The stores, receivers and account
	 * manager are released in every case, pairing what initServices set up.
	 */
	private void cleanup()
	{
		// 切断処理
		if (this.session != null)
		{
			// アラームの破棄
			cancelAlarms();

			// ディスカバリー終了処理
			if (this.discovery != null) {
				this.discovery.stop();
			}
			// アノニマスディスカバリー終了処理
			if (this.anonymousDiscovery != null)
			{
				// 検索タイムアウトメッセージキャンセル
				this.handler.removeMessages(768);
				this.anonymousDiscovery.stop();
			}
			// セッション終了処理
			this.session.stopSession();
			this.session = null;
		}

		// アカウント関連
		this.storeToken.clearToken();
		this.storeAccount.clear();
		this.storeInitialInfo.initialize();
		this.storeBaseUrl.clearUrls();

		// アプリ状態管理
		this.storeApplicationInfo.reset();
		this.storeHttpdStatus.reset();
		this.storeScreenStatus.reset();

		this.storeOskStatus.reset();

		// ブロードキャストレシーバの登録を解除
		unregisterReceiver(this.connectivityReceiver);
		unregisterReceiver(this.alarmReceiver);

		// アカウント管理の破棄
		this.npAccountManager.release();

		this.standbyCommand = null;
	}

	/**
	 * Started with every new session, from command 3 and from onServerChanged. The repeat alarm
	 * ticks every 30 s, the disconnect alarm sets a 10-minute deadline, and the foreground poll
	 * feeds the flag that both alarm handlers read.
	 */
	private void startAlarms()
	{
		CompanionUtilLogUtil.info(TAG, "startAlarm");
		startRepeatAlarm();
		startDisconnectAlarm();
		startForegroundCheck();
	}

	@SuppressLint({"ShortAlarm"})
	private void startRepeatAlarm()
	{
		CompanionUtilLogUtil.info(TAG, "startRepeatAlarm");

		Intent intent = new Intent();
		intent.setAction("com.ralverio.companionutil.ACTION_REPEAT_ALARM");
		intent.setPackage(getPackageName());
		// Both alarms use request code 0 but different actions, so their PendingIntents stay
		// separate; FLAG_CANCEL_CURRENT replaces any earlier one for this action.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		long firstTime = 30000 + SystemClock.elapsedRealtime();

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// The first alarm fires after 30 seconds, then every 30 seconds.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime, 30000, pendingIntent);
	}

	private void startDisconnectAlarm()
	{
		CompanionUtilLogUtil.info(TAG, "startDisconnectAlarm");

		Intent intent = new Intent();
		intent.setAction("com.ralverio.companionutil.ACTION_DISCONNECT_ALARM");
		intent.setPackage(getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		long firstTime = 600000 + SystemClock.elapsedRealtime();

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// A one-shot alarm that wakes the device. It fires 10 minutes (600000 ms) from now. Setting
		// it again pushes the deadline back.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, pendingIntent);
	}

	/**
	 * Replaces any running poll so only one loop updates the flag. THREAD_POOL_EXECUTOR lets the
	 * endless loop run beside other AsyncTasks instead of blocking the serial executor.
	 */
	private void startForegroundCheck()
	{
		if (this.foregroundCheckTask != null)
		{
			this.foregroundCheckTask.setRunning(false);
			this.foregroundCheckTask.cancel(true);
		}
		this.foregroundCheckTask = new ApplicationForegroundCheckTask();
		this.foregroundCheckTask.setRunning(true);
		this.foregroundCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Called on every close path (cleanup, commands 4 and 5, onClosed) and by the alarm receiver
	 * when no session is connected.
	 */
	private void cancelAlarms()
	{
		CompanionUtilLogUtil.info(TAG, "cancelAlarm");

		cancelRepeatAlarm();

		cancelDisconnectAlarm();

		stopForegroundCheck();
	}

	private void cancelRepeatAlarm()
	{
		CompanionUtilLogUtil.info(TAG, "cancelRepeatAlarm");

		Intent intent = new Intent();
		intent.setAction("com.ralverio.companionutil.ACTION_REPEAT_ALARM");
		intent.setPackage(getPackageName());
		// AlarmManager matches alarms by the intent's action and package, so this freshly built
		// PendingIntent identifies the one scheduled by startRepeatAlarm; the disconnect cancel
		// works the same way.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
	}

	private void cancelDisconnectAlarm()
	{
		CompanionUtilLogUtil.info(TAG, "cancelDisconnectAlarm");

		Intent intent = new Intent();
		intent.setAction("com.ralverio.companionutil.ACTION_DISCONNECT_ALARM");
		intent.setPackage(getPackageName());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Clears running before cancel(true) so the interrupted sleep ends the loop. It then drops the
	 * task, so the next startForegroundCheck starts a new one.
	 */
	private void stopForegroundCheck()
	{
		if (this.foregroundCheckTask != null)
		{
			this.foregroundCheckTask.setRunning(false);
			this.foregroundCheckTask.cancel(true);
			this.foregroundCheckTask = null;
		}
	}

	private boolean getStandbyFlag()
	{
		boolean standbyFlag;
		synchronized (this.lock)
		{
			standbyFlag = this.standbyFlag;
		}
		return standbyFlag;
	}

	/**
	 * Reacts to events from the account manager. Invalidation, sign-out and removal always end the
	 * signed-in state. A change does so only when its digest differs from the stored token scope,
	 * and every other event type is ignored.
	 */
	private final ICompanionUtilNpAccountManagerCallback npAccountCallback = new ICompanionUtilNpAccountManagerCallback()
	{
		// Compares the digest under key "pl1" with the stored token's scope. A null bundle or a
		// missing or empty digest counts as no match. Example: pl1 equal to the current scope
		// returns true, and the account change is ignored.
		private boolean checkMatchDigest(Bundle data)
		{
			boolean isMatch = false;
			if (data != null)
			{
				String chgDigest = data.getString("pl1", "");
				String digest = CompanionUtilSessionService.this.storeToken.getToken().scope;
				CompanionUtilLogUtil.debug(TAG, "[now]:" + digest + " [chg]:" + chgDigest);
				if ((!chgDigest.isEmpty()) && (chgDigest.equals(digest))) {
					isMatch = true;
				} else {
					isMatch = false;
				}
			}
			CompanionUtilLogUtil.debug(TAG, "checkMatchDigest: " + isMatch);
			return isMatch;
		}

		// Acts only while a token is held, so repeated events after the first sign-out do nothing.
		// It clears the token and account, force-closes the session with command 5, and sends
		// event 20 carrying the event type.
		public void notifyAccountUpdated(CompanionUtilNpAccountManager.EventType event)
		{
			boolean isUpdated = CompanionUtilStoreToken.getInstance().hasToken();
			CompanionUtilLogUtil.debug(TAG, "notifyAccountUpdated:[" + isUpdated + "]" + event);
			if (isUpdated)
			{
				CompanionUtilStoreToken.getInstance().clearToken();
				CompanionUtilStoreAccount.getInstance().clear();

				CompanionUtilSessionService.this.request(5, null);

				CompanionUtilSessionService.this.notifyCallbacks(20, event);
			}
		}

		@Override
		public void onAccountEvent(CompanionUtilNpAccountManager.EventType event, Bundle extra)
		{
			CompanionUtilLogUtil.info(TAG, "notifyEvent:" + event);
			switch (event)
			{
			case INSTANCE_INVALIDATED:
			case ACCOUNT_SIGNED_OUT:
			case ACCOUNT_REMOVED:
			case ACCOUNT_CHANGED:
				break;
			default:
				return;
			}

			if (event != CompanionUtilNpAccountManager.EventType.ACCOUNT_CHANGED) {
				notifyAccountUpdated(event);
			} else if (!checkMatchDigest(extra)) {
				notifyAccountUpdated(event);
			}
		}
	};

	public String getLocalIpAddress()
	{
		if (!CompanionUtilRuntimePermissionUtils.checkSelfPermission(this, "android.permission.ACCESS_WIFI_STATE"))
		{
			CompanionUtilLogUtil.warning(TAG, "no permission warning:android.Manifest.permission.ACCESS_WIFI_STATE");
			return null;
		}
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			return null;
		}
		String address = formatIpAddress(wifiInfo.getIpAddress());

		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		if (dhcpInfo == null) {
			return address;
		}
		int broadcastIp = ~dhcpInfo.netmask | wifiInfo.getIpAddress();

		String broadcast = formatIpAddress(broadcastIp);

		address = address + "," + broadcast;

		return address;
	}

	@Override
	public String getDiscoveryName()
	{
		return getLocalIpAddress();
	}

	@Override
	public CompanionUtilServerData getServerData()
	{
		if (this.serverData != null)
			return this.serverData.copy();
		return null;
	}

	@Override
	public CompanionUtilDebugSetting getDebugSetting()
	{
		return null;
	}

	/**
	 * The packet callbacks from here on log and forward each packet under its own event code. Only
	 * the httpd, screen, server status, login and standby handlers also change state here.
	 */
	@Override
	public void onBootResult2(CompanionUtilPacketBootResult2 result)
	{
		CompanionUtilLogUtil.info(TAG, "PacketBootResult2 Result " + result);

		notifyCallbacks(13, result);
	}

	@Override
	public void onBootResult(CompanionUtilPacketBootResult result)
	{
		CompanionUtilLogUtil.info(TAG, "PacketBootResult Result " + result);

		notifyCallbacks(1, result);
	}

	@Override
	public void onCommentViewerEvent(CompanionUtilPacketCommentViewerEvent packet)
	{
		CompanionUtilLogUtil.info(TAG, "commentViewerEventCallback Result " + packet);

		notifyCallbacks(18, packet);
	}

	@Override
	public void onCommentViewerNewComment(CompanionUtilPacketCommentViewerNewComment packet)
	{
		CompanionUtilLogUtil.info(TAG, "commentViewerNewCommentCallback Result " + packet);

		notifyCallbacks(16, packet);
	}

	@Override
	public void onCommentViewerNewCommentHalf(CompanionUtilPacketCommentViewerNewCommentHalf packet)
	{
		CompanionUtilLogUtil.info(TAG, "commentViewerNewCommentHalfCallback Result " + packet);

		notifyCallbacks(17, packet);
	}

	@Override
	public void onCommentViewerStartResult(CompanionUtilPacketCommentViewerStartResult result)
	{
		CompanionUtilLogUtil.info(TAG, "commentViewerStartResultCallback Result " + result);

		notifyCallbacks(15, result);
	}

	@Override
	public void onHttpdStatus(CompanionUtilPacketHttpdStatus status)
	{
		CompanionUtilLogUtil.info(TAG, "httpdStatusCallback Result " + status);

		// State and port are copied into the shared store, and ready means status code 1.
		this.storeHttpdStatus.setState(status.getStatus());
		this.storeHttpdStatus.setPort(status.getPort());
		this.storeHttpdStatus.setReady(status.getStatusCode() == 1);

		notifyCallbacks(6, status);
	}

	/**
	 * Result 0 marks the selected server as supporting standby mode, and command 1 keeps that flag
	 * when the same server is selected again. Discovery stops after listeners see the result,
	 * whether or not login succeeded.
	 */
	@Override
	public void onLoginResult(CompanionUtilPacketLoginResult result)
	{
		CompanionUtilLogUtil.info(TAG, "loginResultCallback Result" + result);
		if (this.serverData != null) {
			this.serverData.setSupportStandbyMode(result.getResult() == 0);
		}
		notifyCallbacks(0, result);
		if (this.discovery != null) {
			this.discovery.stop();
		}
	}

	@Override
	public void onLogoutResult(CompanionUtilPacketLogoutResult result)
	{
		CompanionUtilLogUtil.info(TAG, "logoutResultCallback Result" + result);

		notifyCallbacks(12, result);
	}

	@Override
	public void onOskChangeStrings(CompanionUtilPacketOSKChangeStrings changeStrings)
	{
		CompanionUtilLogUtil.info(TAG, "oskChangeStringsCallback Result " + changeStrings);

		notifyCallbacks(3, changeStrings);
	}

	@Override
	public void onOskControl(CompanionUtilPacketOSKControl control)
	{
		CompanionUtilLogUtil.info(TAG, "oskControlCallback Option [" + control.getControlValue() + "]");

		notifyCallbacks(4, control);
	}

	@Override
	public void onOskStartResult(CompanionUtilPacketOSKStartResult result)
	{
		CompanionUtilLogUtil.info(TAG, "oskStartResultCallback Result " + result);

		notifyCallbacks(2, result);
	}

	@Override
	public void onScreenStatus(CompanionUtilPacketScreenStatus status)
	{
		CompanionUtilLogUtil.info(TAG, "screenStatusCallback Result " + status);

		// Any nonzero status counts as visible.
		this.storeScreenStatus.setVisible(status.getStatus() != 0);

		notifyCallbacks(7, status);
	}

	/**
	 * Updates the screen and OSK stores and emits events 19 and 21 only on a change, carrying the
	 * new value. Example: the OSK was inactive and the packet says active, so event 21 carries
	 * true; the same packet again emits nothing.
	 */
	@Override
	public void onServerStatus(CompanionUtilPacketServerStatus status)
	{
		CompanionUtilLogUtil.info(TAG, "serverStatusCallback Result " + status);

		boolean currentScreenStatus = this.storeScreenStatus.isVisible();
		boolean newScreenStatus = status.isServerReady();
		this.storeScreenStatus.setVisible(newScreenStatus);
		if (currentScreenStatus != newScreenStatus) {
			notifyCallbacks(19, Boolean.valueOf(newScreenStatus));
		}
		boolean currentOskStatus = this.storeOskStatus.isActive();
		boolean newOskStatus = status.isOskActive();
		this.storeOskStatus.setActive(newOskStatus);
		if (currentOskStatus != newOskStatus) {
			notifyCallbacks(21, Boolean.valueOf(newOskStatus));
		}
	}

	/**
	 * Listeners always get event 5. A pending standby command from command 17 gets -1 and is
	 * cleared, and the session is force-closed with command 5. A standby requested without a
	 * command object leaves the session open.
	 */
	@Override
	public void onStandbyResult(CompanionUtilPacketStandbyResult result)
	{
		CompanionUtilLogUtil.info(TAG, "standbyResultCallback Result " + result);

		notifyCallbacks(5, result);
		if (this.standbyCommand != null)
		{
			this.standbyCommand.deliverResult(-1);
			this.standbyCommand = null;

			request(5, null);
		}
	}

	@Override
	public void onServerFound(CompanionUtilServerData server)
	{
		CompanionUtilLogUtil.debug(TAG + ":addServer", server.toString());

		// The cached server data is refreshed only for the server already selected, matched by
		// GUID, before the callbacks hear of it: the connecting screen logs in at once.
		if ((this.serverData != null) && (server.getGuid().equals(this.serverData.getGuid()))) {
			this.serverData = server.copy();
		}

		notifyCallbacks(9, server);
	}

	/**
	 * Only while waiting for the selected server to wake does a change of that server end the
	 * wait, stopping discovery and wakeup. Status 1 then opens a session to the fresh address and
	 * port as command 3 does and sets discovery state 2. Any other status starts no session.
	 */
	@Override
	public void onServerChanged(CompanionUtilServerData server)
	{
		CompanionUtilLogUtil.debug(TAG + ":changeServer", server.toString());

		notifyCallbacks(11, server);

		if ((this.serverData != null) && (this.standbyActive) && (server.getGuid().equals(this.serverData.getGuid())))
		{
			this.discovery.stop();
			this.wakeup.stop();
			this.standbyActive = false;
			if (server.getStatus() == 1)
			{
				this.serverData = server.copy();
				if (this.session != null) {
					this.session.stopSession();
				}
				this.session = new CompanionUtilSession(this.serverData.getAddress(), this.serverData.getPort());
				this.session.setCallback(this);

				startAlarms();

				this.session.startSession();

				this.discovery.setState(2);
			}
		}
	}

	/**
	 * If the selected server vanishes during the standby wait, listeners get a login result built
	 * here, (2050, 0), on event 0. The wait ends and discovery returns to state 0.
	 */
	@Override
	public void onServerLost(CompanionUtilServerData server)
	{
		CompanionUtilLogUtil.debug(TAG + ":deleteServer", server.toString());
		notifyCallbacks(10, server);
		if ((this.serverData != null) && (this.standbyActive) && (server.getGuid().equals(this.serverData.getGuid())))
		{
			notifyCallbacks(0, new CompanionUtilPacketLoginResult(2050, 0));
			this.discovery.stop();
			this.wakeup.stop();
			this.standbyActive = false;
			this.discovery.setState(0);
		}
	}

	/**
	 * Called when the session closes. Event 21 false is sent only if the OSK was active, before
	 * the stores reset. The session field is kept, so command 0 reports by its isConnected answer.
	 */
	@Override
	public void onClosed()
	{
		CompanionUtilLogUtil.info(TAG, "socketCloseCallback");
		if (this.storeOskStatus.isActive()) {
			notifyCallbacks(21, Boolean.valueOf(false));
		}
		this.storeHttpdStatus.reset();
		this.storeScreenStatus.reset();
		this.storeOskStatus.reset();

		cancelAlarms();

		this.standbyCommand = null;

		notifyCallbacks(8, null);
	}

	/**
	 * Duplicates are allowed, and unregisterCallback removes one occurrence per call. Command 4
	 * uses the count to decide whether other clients still need the session.
	 */
	@Override
	public void registerCallback(ICompanionUtilSessionServiceCallback callback)
	{
		this.callbacks.add(callback);
		int n = this.callbacks.size();

		CompanionUtilLogUtil.info(TAG, "ISessionService.Stub registerCallback[" + n + "]");
	}

	@Override
	public void unregisterCallback(ICompanionUtilSessionServiceCallback callback)
	{
		this.callbacks.remove(callback);
		int n = this.callbacks.size();

		CompanionUtilLogUtil.info(TAG, "ISessionService.Stub unregisterCallback[" + n + "]");
	}

	/**
	 * Single entry point for clients and for internal closes through command 5. Most commands
	 * return a possibly empty array. Command 21 on success, 22 and 23 return null, and 25 returns
	 * the title IDs. Commands that need a session do nothing when none exists, except 8 and 24,
	 * which then return 3.
	 */
	@Override
	public String[] request(int command, Object parameter)
	{
		CompanionUtilLogUtil.info(TAG, "ISessionService.serviceCommand[" + command + "]");

		CompanionUtilStringArray values = new CompanionUtilStringArray();
		switch (command)
		{
		// Returns an empty array unless a connected session exists. Then, if a server is selected,
		// it returns guid, name, address, port and status in that order.
		case 0:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_SESSION_ALIVE");
			if (this.session == null)
			{
				CompanionUtilLogUtil.debug(TAG, "ISessionService.serviceCommand session==null");

				return values.toArray();
			}
			if (!this.session.isConnected())
			{
				CompanionUtilLogUtil.debug(TAG, "ISessionService.serviceCommand isSocketAlive==false");

				return values.toArray();
			}
			CompanionUtilLogUtil.debug(TAG, "ISessionService.serviceCommand isSocketAlive==true");
			if (this.serverData != null)
			{
				values.add(this.serverData.getGuid());
				values.add(this.serverData.getName());
				values.add(this.serverData.getAddress());
				values.addInt(this.serverData.getPort());
				values.addInt(this.serverData.getStatus());
			}
			return values.toArray();
		case 1:
			// The parameter must be a ConcurrentHashMap holding the server under "ServerData".
			// Reselecting the same GUID keeps the standby-support flag learned at login, while
			// choosing a different server force-closes the current session. If either the old or
			// the new server is null, nothing else happens.
			@SuppressWarnings("unchecked")
			ConcurrentHashMap<String, Object> map = (ConcurrentHashMap) parameter;
			CompanionUtilServerData old = this.serverData;
			this.serverData = ((CompanionUtilServerData) map.get("ServerData"));
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_SET_SERVERDATA[" + this.serverData + "]");

			if ((old != null) && (this.serverData != null))
			{
				if (old.getGuid().equals(this.serverData.getGuid())) {
					this.serverData.setSupportStandbyMode(old.isSupportStandbyMode());
				} else {
					request(5, null);
				}
			}
			return values.toArray();
		case 3:
			// Needs a server set by command 1. While discovery runs and that server reports status
			// 2, no session is opened: a wakeup goes out with the stored account name, discovery
			// moves to state 1, and onServerChanged later opens the session. Otherwise any old
			// session is stopped and a new one is opened.
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_LOGIN");
			if ((this.discoveryRunning) && (this.serverData.getStatus() == 2))
			{
				this.standbyActive = true;

				CompanionUtilLogUtil.debug(TAG, "STATUS_STANDBY .. start wakeup");

				String accountname = CompanionUtilStoreAccount.getInstance().getAccountName();
				// Each login wakes its own console with its own account name; an earlier wakeup
				// still sending is stopped first.
				if (this.wakeup != null) {
					this.wakeup.stop();
				}
				this.wakeup = new CompanionUtilWakeup(this.serverData.getAddress(), 987, accountname);
				this.wakeup.start();

				this.discovery.setState(1);

				return values.toArray();
			}
			if (this.session != null) {
				this.session.stopSession();
			}
			this.session = new CompanionUtilSession(this.serverData.getAddress(), this.serverData.getPort());

			this.session.setCallback(this);

			startAlarms();

			this.session.startSession();

			return values.toArray();
		case 4:
			// Stops the session only when at most one listener is registered, while alarms and any
			// pending standby command are dropped in every case. Example: with two listeners
			// registered, the session stays open but without alarms.
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_CLOSE [" + this.callbacks.size() + "]");

			cancelAlarms();

			this.standbyCommand = null;
			if ((this.session != null) && (this.callbacks.size() <= 1))
			{
				this.session.stopSession();
				this.session = null;
			}
			return values.toArray();
		case 5:
			// Closes without conditions. Used by Wi-Fi loss, account events, server reselection,
			// standby results and the disconnect alarm.
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_FORCE_CLOSE");

			cancelAlarms();

			this.standbyCommand = null;
			if (this.session != null)
			{
				this.session.stopSession();
				this.session = null;
			}
			return values.toArray();
		case 15:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_SET_TITLE_ID");

			this.titleIds = ((ArrayList) parameter);
			return values.toArray();
		case 8:
			// Returns -1 when the request was handed to the session and 3 when there is no
			// session; command 24 uses the same values.
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_GAME_BOOT");
			if (this.session != null)
			{
				this.session.gameBoot(this.titleIds);

				values.addInt(-1);
			}
			else
			{
				values.addInt(3);
			}
			return values.toArray();
		case 24:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_GAME_BOOT2");
			if (this.session != null)
			{
				this.session.gameBoot2(parameter);

				values.addInt(-1);
			}
			else
			{
				values.addInt(3);
			}
			return values.toArray();
		case 16:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_GAME_BOOT_RESET");
			if (this.session != null) {
				this.session.gameBootReset();
			}
			return values.toArray();
		case 11:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_OSK_START");
			if (this.session != null) {
				this.session.oskStart();
			}
			return values.toArray();
		case 12:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_OSK_CHANGE_STRING");
			if (this.session != null) {
				this.session.oskChangeStr(parameter);
			}
			return values.toArray();
		case 13:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_OSK_CONTROL");
			if (this.session != null) {
				this.session.oskControl(parameter);
			}
			return values.toArray();
		case 17:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_STANDBY");

			this.standbyCommand = null;
			if ((parameter != null) && ((parameter instanceof CompanionUtilServiceCommandStandby))) {
				this.standbyCommand = ((CompanionUtilServiceCommandStandby) parameter);
			}
			// With a command object, a missing session delivers -1 right away. Without one,
			// standby is requested with timeout 0.
			if (this.standbyCommand != null)
			{
				if (this.session == null)
				{
					this.standbyCommand.deliverResult(-1);
					this.standbyCommand = null;
				}
				else
				{
					this.session.standbyRequest(this.standbyCommand.getTimeout());
				}
			}
			else if (this.session != null) {
				this.session.standbyRequest(0L);
			}
			return values.toArray();
		case 18:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_STANDBY_RESET");

			this.standbyCommand = null;
			if (this.session != null) {
				this.session.standbyResetRequest();
			}
			return values.toArray();
		case 21:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_START_DISCOVERY");
			this.discoveryRunning = true;
			// The discovery instance is created once and reused across later stops and starts.
			if (this.discovery == null)
			{
				this.discovery = new CompanionUtilDiscovery(CompanionUtilManager.isDebugMode(), CompanionUtilManager.discoveryAddress);

				this.discovery.setCallback(this);
			}
			// If discovery fails to start, the instance is dropped, it no longer counts as running
			// and "false" is returned. On success, null is returned and not an empty array.
			if (!this.discovery.start(this.titleIds))
			{
				this.discovery = null;
				this.discoveryRunning = false;

				return new String[] { "false" };
			}
			return null;
		case 22:
			// Discovery and wakeup are stopped but kept for reuse. Clearing both flags ends any
			// standby wait, so onServerChanged and onServerLost stop acting on the selected
			// server.
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_STOP_DISCOVERY");
			if (this.discovery != null) {
				this.discovery.stop();
			}
			if (this.wakeup != null) {
				this.wakeup.stop();
			}
			this.standbyActive = false;
			this.discoveryRunning = false;

			return null;
		case 23:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_LOGOUT");
			if (this.session != null)
			{
				this.session.logout();

				return null;
			}
			return null;
		case 27:
			// Answers "true" or "false" in a one-element array. Without Wi-Fi outside debug mode,
			// or when start fails, an error result is built and message 768 is sent at once, so
			// listeners get event 14 later on the handler's thread. On success a fresh empty
			// result collects servers until the 5000 ms timeout posts it.
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_START_ANONYMOUS_DISCOVERY");
			if (this.anonymousDiscovery == null)
			{
				this.anonymousDiscovery = new CompanionUtilDiscovery(CompanionUtilManager.isDebugMode(), CompanionUtilManager.discoveryAddress);

				this.anonymousDiscovery.setCallback(this.anonymousDiscoveryCallback);
			}
			if ((!this.wifiConnected) && (!CompanionUtilManager.isDebugMode()))
			{
				this.discoveryResult = new CompanionUtilDiscoveryResult();
				this.discoveryResult.setError(3);
				this.discoveryResult.setDetailError(-2131228671);
				this.discoveryResult.setReason(1);

				this.handler.removeMessages(768);
				this.handler.sendEmptyMessage(768);

				return values.add("false").toArray();
			}
			// The title IDs for this search come from the parameter, not from the field set by
			// command 15.
			ArrayList<String> titleIds = (ArrayList) parameter;
			if (this.anonymousDiscovery.start(titleIds))
			{
				this.discoveryResult = new CompanionUtilDiscoveryResult();
				this.discoveryResult.setError(-1);
				this.discoveryResult.setDetailError(0);

				this.discoveryResult.setReason(0);

				// 検索タイムアウト
				this.handler.removeMessages(768);
				this.handler.sendEmptyMessageDelayed(768, 5000L);

				return values.add("true").toArray();
			}
			this.discoveryResult = new CompanionUtilDiscoveryResult();
			this.discoveryResult.setError(3);
			this.discoveryResult.setDetailError(-2131228671);
			this.discoveryResult.setReason(1);

			this.handler.removeMessages(768);
			this.handler.sendEmptyMessage(768);

			return values.add("false").toArray();
		case 26:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_IS_ANONYMOUS_DISCOVERY");
			if ((this.anonymousDiscovery == null) || (!this.anonymousDiscovery.isRunning())) {
				return values.add("false").toArray();
			}
			return values.add("true").toArray();
		case 28:
			// Removing message 768 before stopping means a cancelled search reports no event 14.
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_CANCEL_ANONYMOUS_DISCOVERY");
			if ((this.anonymousDiscovery != null) && (this.anonymousDiscovery.isRunning()))
			{
				this.handler.removeMessages(768);

				this.anonymousDiscovery.stop();
			}
			return values.toArray();
		case 31:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_COMMENT_VIEWER_START_REQUEST");
			if (this.session != null) {
				this.session.commentViewerStartRequest(parameter);
			}
			return values.toArray();
		case 32:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_COMMENT_VIEWER_START_REQUEST");
			if (this.session != null) {
				this.session.commentViewerEvent(parameter);
			}
			return values.toArray();
		case 33:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_COMMENT_VIEWER_SEND_COMMENT");
			if (this.session != null) {
				this.session.commentViewerSendComment(parameter);
			}
			return values.toArray();
		case 29:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_BOOT_DIALOG_CANCEL2");
			if (this.session != null) {
				this.session.bootDialogCancel2(parameter);
			}
			return values.toArray();
		case 30:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_SEND_CLIENT_STATUS");
			if (this.session != null) {
				this.session.sendClientStatus();
			}
			return values.toArray();
		case 19:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_RC_STATUS");
			if (this.session != null) {
				this.session.remoteControlRequest(parameter);
			}
			return values.toArray();
		case 25:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_GET_TITLE_ID");

			// Returns a new array built from the list set by command 15.
			return this.titleIds.toArray(new String[this.titleIds.size()]);
		case 34:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_CHANGE_SIGNIN_SSO_TYPE");

			// The parameter must be an Integer; null is ignored.
			if (parameter != null) {
				this.npAccountManager.requestAccess(((Integer)parameter).intValue());
			}
			return values.toArray();
		case 20:
			CompanionUtilLogUtil.debug(TAG, "SERVICE_COMMAND_RETRY_LOGIN");

			if (this.session != null) {
				this.session.retryLogin();
			}
			return values.toArray();
		default:
			return values.toArray();
		}
	}

	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each connectivity broadcast re-reads the Wi-Fi state, and setWifiConnected ignores
			// broadcasts that do not change it.
			boolean connected = CompanionUtilManager.isWifiConnected(CompanionUtilSessionService.this.getApplicationContext());

			CompanionUtilSessionService.this.setWifiConnected(connected);
		}
	};

	/**
	 * Keep-alive logic. With no connected session it stops all alarms. A repeat tick while the app
	 * was last seen in the foreground pushes the 10-minute disconnect deadline back; in the
	 * background it does nothing. At the deadline the session is force-closed if the app is in the
	 * background, otherwise the deadline is set again. Example: once the app leaves the
	 * foreground, the poll notices within 10 s, no tick extends the deadline, and the session
	 * closes at most 10 minutes after the last extension.
	 */
	private final BroadcastReceiver alarmReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ((CompanionUtilSessionService.this.session == null) || (!CompanionUtilSessionService.this.session.isConnected()))
			{
				CompanionUtilSessionService.this.cancelAlarms();

				return;
			}
			boolean standbyFlag = CompanionUtilSessionService.this.getStandbyFlag();
			CompanionUtilLogUtil.debug(CompanionUtilSessionService.TAG, "onReceive : " + standbyFlag);
			if (intent.getAction().equals("com.ralverio.companionutil.ACTION_REPEAT_ALARM"))
			{
				CompanionUtilLogUtil.info(CompanionUtilSessionService.TAG, "ACTION_REPEAT_ALARM time up");
				if (!standbyFlag) {
					return;
				}
				CompanionUtilSessionService.this.startDisconnectAlarm();
			}
			else if (intent.getAction().equals("com.ralverio.companionutil.ACTION_DISCONNECT_ALARM"))
			{
				CompanionUtilLogUtil.info(CompanionUtilSessionService.TAG, "ACTION_DISCONNECT_ALARM time up");
				if (!standbyFlag) {
					CompanionUtilSessionService.this.request(5, null);
				} else {
					CompanionUtilSessionService.this.startDisconnectAlarm();
				}
			}
		}
	};

	/**
	 * Each bind runs initServices, which registers the receivers and creates the account manager
	 * before the binder is handed out.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		CompanionUtilLogUtil.debug(TAG, "onBind");

		initServices(1);

		return new SessionServiceBinder();
	}

	@Override
	@SuppressLint({"WorldReadableFiles", "WorldWriteableFiles"})
	public void onCreate()
	{
		super.onCreate();

		CompanionUtilLogUtil.debug(TAG, "onCreate");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		CompanionUtilLogUtil.debug(TAG, "onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		CompanionUtilLogUtil.debug(TAG, "onStartCommand");

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Android calls this once all clients have unbound. cleanup closes the session and releases
	 * the receivers and the account manager. Returning true asks for onRebind on later binds.
	 */
	@Override
	public boolean onUnbind(Intent intent)
	{
		super.onUnbind(intent);

		CompanionUtilLogUtil.debug(TAG, "onUnbind");

		cleanup();

		return true;
	}
}
