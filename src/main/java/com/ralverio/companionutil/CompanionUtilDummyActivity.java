/*
 * Activity that reads a request code from its launch intent and routes the request to the matching
 * flow. For request 256 it binds the session service and chains the sign-in, discovery and
 * connecting screens, each started for a result, and finally hands ServerData back to its caller.
 * Sign-in and authorization codes are forwarded to other activities with
 * FLAG_ACTIVITY_FORWARD_RESULT, so their results reach the original caller directly. Codes 258 to
 * 260 echo a given result code. When there is no network, an error dialog is shown, and closing it
 * returns an error result for the request.
 */
package com.ralverio.companionutil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import java.util.concurrent.ConcurrentHashMap;

public class CompanionUtilDummyActivity extends CompanionUtilBaseLegacyActivity implements
		ICompanionUtilSessionServiceCallback
{
	private final static String TAG = CompanionUtilDummyActivity.class.getSimpleName();
	private ICompanionUtilSessionService sessionService = null;
	private boolean serviceBound = false;
	/**
	 * Read from the launch intent extra "request_code". It selects the flow in onCreate and the
	 * error payload built in returnResultForRequest.
	 */
	private int requestCode = 0;
	/**
	 * Set from the launch intent for request 256, replaced by results from the child activities,
	 * and returned to the caller by finishWithResult.
	 */
	private CompanionUtilServerData serverData = null;
	/**
	 * Set only by scheduleFinish. While it is false, dispatchKeyEvent swallows the back key.
	 */
	private boolean finishPending = false;
	/**
	 * The network error dialog currently shown, kept so it can be dismissed before another is
	 * shown or when one of its buttons closes it.
	 */
	private AlertDialog errorDialog = null;

	/**
	 * Snapshot of the onActivityResult arguments, so a result that arrives before binding can be
	 * replayed once the service connects.
	 */
	private static class ActivityResult {
		int requestCode;
		int resultCode;
		Intent data;

		ActivityResult(int requestCode , int resultCode , Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

	/**
	 * Holds at most one parked result; a later one overwrites it. Cleared whenever
	 * onActivityResult runs with the service bound.
	 */
	ActivityResult pendingResult = null;

	/**
	 * Marks a finish as pending, which lets the back key through again, then finishes after delay
	 * milliseconds on a Handler created on the calling thread. For example, request 258 finishes
	 * 500 ms after its result is set. The isFinishing check avoids a second finish, and
	 * overridePendingTransition(0,0) suppresses the exit animation.
	 */
	private void scheduleFinish(long delay) {
		finishPending = true;
		final Handler handler = new Handler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				CompanionUtilLogUtil.debug(TAG,"finish call");
				if(!isFinishing()){
					finish();
					overridePendingTransition(0,0);
				}
			}
		};
		handler.postDelayed(runnable , delay);
	}

	private final ServiceConnection serviceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName className , IBinder service) {
			CompanionUtilLogUtil.debug(TAG,"onServiceConnected()");
			// The binder is cast to the session service's own binder type, so this connection only
			// works with CompanionUtilSessionService.
			sessionService = ((CompanionUtilSessionService.SessionServiceBinder)service)
					.getService();

			if (sessionService == null) {
				CompanionUtilLogUtil.error(TAG,"getService() is failed");
				return;
			}
			sessionService.registerCallback(CompanionUtilDummyActivity.this);
			// A result that arrived before the service was bound is handled now
			if(pendingResult != null){
				onActivityResult(pendingResult.requestCode, pendingResult.resultCode,
						pendingResult.data);
				// Returning here keeps the sign-in and discovery flow below from starting on top
				// of the replayed result.
				return;
			}

			// A server passed in with the launch intent is given to the service as message type 1
			// before the next screen is chosen.
			if(serverData != null) {
				ConcurrentHashMap<String , Object> param = new ConcurrentHashMap<>();
				param.put("ServerData" , serverData);
				sessionService.request(1 , param);
			}

			// With a stored token the sign-in step is skipped. Without one, sign-in needs a
			// network connection; otherwise the error dialog ends the request.
			if (CompanionUtilStoreToken.getInstance().hasToken()) {
				chooseStartActivity(true);
			} else {
				if (CompanionUtilManager.isNetworkConnected(CompanionUtilDummyActivity.this)) {
					startSigninActivity(true);
				} else {
					showNetworkErrorDialog();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			CompanionUtilLogUtil.debug(TAG,"onServiceDisconnected");
			// Once the reference is dropped, onActivityResult parks incoming results again instead
			// of handling them.
			if (null != sessionService) {
				sessionService.unregisterCallback(CompanionUtilDummyActivity.this);
				sessionService = null;
			}
		}
	};

	/**
	 * Asks the service for a string list with message type 0; a non-empty list counts as history.
	 * A server that is already chosen goes straight to connecting. Otherwise, with history, the
	 * service's server data is used and connecting starts in history mode; with no history,
	 * discovery opens. Example: serverData is null and the list holds one entry, so getServerData
	 * is used and start_mode is 1.
	 */
	private void chooseStartActivity(boolean withTransition) {
		int msgType = 0;
		String[] serverList = sessionService.request(msgType , null);
		CompanionUtilStringArray stringArray = new CompanionUtilStringArray(serverList);
		boolean hasHistory = !stringArray.isEmpty();

		// Check the existence of connectable server data
		if(serverData != null) {
			startConnectingActivity(withTransition , hasHistory);
			return;
		}

		if (hasHistory) {
			serverData = sessionService.getServerData();
			startConnectingActivity(withTransition , true);
		} else {
			startDiscoveryActivity(withTransition);
		}
	}

	/**
	 * Returns true only when the discovery result holds ServerData whose error equals RESULT_OK
	 * (-1) and the service is bound. Any exception, such as from a null intent, missing extras or
	 * a missing ServerData, replaces serverData with an empty object whose error is 0 and returns
	 * false. A received server whose error is not RESULT_OK stays in serverData.
	 */
	private boolean loadReceivedServerData(Intent intent){
		try {
			serverData = (CompanionUtilServerData) intent.getExtras().getSerializable("ServerData");
			CompanionUtilLogUtil.verbose(TAG,"getResult=" + serverData.getName());
			CompanionUtilLogUtil.verbose(TAG,"getResult=" + serverData.getAddress());
			CompanionUtilLogUtil.verbose(TAG,"getResult=" + serverData.getStatus());

			if (serverData.getError() == Activity.RESULT_OK && sessionService != null) {
				return true;
			}
		} catch (Exception e) {
			serverData = new CompanionUtilServerData("" , "" , "" , 0);
			serverData.setError(0);
			serverData.setDetailError(0);
		}

		return false;
	}

	private void startSigninActivity(boolean withTransition) {
		Intent intent = new Intent(this , CompanionUtilSigninActivity.class);
		if (!withTransition) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		// Request codes 1, 2 and 3 for sign-in, discovery and connecting are matched by the switch
		// in onActivityResult. When withTransition is false, NO_ANIMATION is added; this is used
		// when one screen is chained from another's result.
		startActivityForResult(intent , 1);
	}

	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("ServerData" , serverData);
		// The activity result is always RESULT_OK; the real outcome travels in the error fields of
		// the returned ServerData.
		setResult(Activity.RESULT_OK , intent);
		CompanionUtilLogUtil.debug(TAG,"setResult ServerData[" + serverData.getName() + "]");
		finish();
	}

	private void startDiscoveryActivity(boolean withTransition){
		Intent intent = new Intent(this , CompanionUtilDiscoveryActivity.class);
		if (!withTransition) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		startActivityForResult(intent , 2);
	}

	private void startConnectingActivity(boolean withTransition,boolean startModeHistory){
		Intent intent;
		intent = new Intent(this , CompanionUtilConnectingActivity.class);
		// 1 means the server comes from history, 0 means it was just found by discovery.
		int startMode = startModeHistory ? 1 : 0;
		intent.putExtra("start_mode" , startMode);
		if (!withTransition) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		startActivityForResult(intent , 3);
	}

	// Reports a network error to the caller of the current request
	private void returnResultForRequest(){
		// Each payload type matches what that request's caller reads: SigninData, ServerData or
		// AuthorizationCodeData, all with error 3 and result code 3. Other codes finish with
		// whatever result was already set.
		switch (requestCode) {
		case 261:
		case 262:
		case 263:
		case 264: {
			Intent intent = new Intent();
			CompanionUtilSigninData data = new CompanionUtilSigninData();
			data.setError(3);
			data.setDetailError(-2131228671);
			intent.putExtra("SigninData",data);
			setResult(3,intent);
			break;
		}
		case 256: {
			Intent intent = new Intent();
			CompanionUtilServerData data = new CompanionUtilServerData("","","", 0);
			data.setError(3);
			data.setDetailError(-2131228671);
			intent.putExtra("ServerData",data);
			setResult(3,intent);
			break;
		}
		case 265:
		case 266: {
			Intent intent = new Intent();
			CompanionUtilAuthorizationCodeData data = new CompanionUtilAuthorizationCodeData();
			data.setError(3);
			data.setDetailError(-2131228671);
			intent.putExtra("AuthorizationCodeData", data);
			setResult(3, intent);
			break;
		}
		case 267: {
			Intent intent = new Intent();
			CompanionUtilAuthorizationCodeData data = new CompanionUtilAuthorizationCodeData();
			data.setError(3);
			data.setDetailError(-2131228671);
			intent.putExtra("AuthorizationCodeData", data);
			setResult(3, intent);
			break;
		}
		default:
			break;
		}
		finish();
	}

	private void showNetworkErrorDialog() {
		// Dismisses any earlier dialog first, so only one is tracked at a time. Both the OK button
		// and cancelling the dialog end the request through returnResultForRequest.
		dismissErrorDialog();

		String errorMessage = getResources().getString(
				getStringId("com_ralverio_companionutil_msg_error_network_connection"));
		String buttonMessage = getResources().getString(
				getStringId("com_ralverio_companionutil_msg_ok"));

		AlertDialog.Builder builder = new AlertDialog.Builder(
				CompanionUtilDummyActivity.this , R.style.CompanionUtil_Theme_DialogAlert);
		builder.setMessage(errorMessage);
		builder.setPositiveButton(buttonMessage,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog , int which) {
				dismissErrorDialog();
				returnResultForRequest();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dismissErrorDialog();
				returnResultForRequest();
			}
		});
		if(!isFinishing()){
			errorDialog = builder.show();
		}
	}

	private void dismissErrorDialog(){
		if(errorDialog != null) {
			errorDialog.dismiss();
			errorDialog = null;
		}
	}

	@Override
	public void onEvent(int msgType , Object result) {
		CompanionUtilLogUtil.debug(TAG,"onResultReady recv[" + msgType + "]");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				if(!finishPending){
					CompanionUtilLogUtil.debug(TAG,"dispatchKeyEvent KEYCODE_BACK canceled");
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode , int resultCode , Intent data) {
		CompanionUtilLogUtil.debug(TAG,"onActivityResult requestCode[" + requestCode +"],resultCode["+resultCode+"]");
		// While the service is unbound, the result is parked and handled again from
		// onServiceConnected.
		if(sessionService == null) {
			pendingResult = new ActivityResult(requestCode , resultCode , data);
			return;
		}
		pendingResult = null;
		switch (requestCode) {

		case 1: {
			// A successful sign-in goes on to the history, connecting or discovery choice without
			// an animation.
			if (resultCode == Activity.RESULT_OK) {
				chooseStartActivity(false);
				return;
			}

			// The failure is reported through ServerData. Example: sign-in returns 0 with no
			// extras, so error becomes 0 and detailError becomes 0.
			serverData = new CompanionUtilServerData("" , "" , "" , 0);
			CompanionUtilSigninData signinData = null;
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					signinData = (CompanionUtilSigninData) bundle.getSerializable(
							"SigninData");
				}
			}
			if (signinData != null) {
				serverData.setError(signinData.getError());
				serverData.setDetailError(signinData.getDetailError());
			} else {
				serverData.setError(resultCode);
				serverData.setDetailError(0);
			}
			break;
		}
		case 2: {
			// A usable discovered server is registered with the service as message type 1 and
			// connecting starts in non-history mode.
			if (loadReceivedServerData(data)) {
				ConcurrentHashMap<String , Object> loadedData = new ConcurrentHashMap<String , Object>();
				loadedData.put("ServerData" , serverData);
				sessionService.request(1 , loadedData);
				startConnectingActivity(false , false);
				return;
			}
			// When discovery gives no usable server, message type 22 is sent to the service, and
			// the caller gets serverData as loadReceivedServerData left it.
			sessionService.request(22 , null);
			break;
		}

		case 3: {
			// Guarantees a non-null object even when connecting returns no ServerData extra.
			if (serverData == null) {
				serverData = new CompanionUtilServerData("" , "" , "" , 0);
			}

			if (data != null) {
				CompanionUtilServerData inputData = (CompanionUtilServerData)
						data.getSerializableExtra("ServerData");
				if (inputData != null) {
					serverData = inputData;
				}
			}

			// On success, the running app name and title id from the extras are copied onto the
			// server data, or null when they are absent.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Bundle bundleData = data.getExtras();
					if (bundleData != null) {
						String appName = bundleData
								.getString("runningAppName" ,
										null);
						serverData.setRunningAppName(appName);
						String titleId = bundleData.getString(
								"connectableGameNpTitleId" ,
								null);
						serverData.setNpTitleId(titleId);
					}
				}
				serverData.setError(Activity.RESULT_OK);
				serverData.setDetailError(0);
			} else if(resultCode == 3) {
				CompanionUtilLogUtil.debug(TAG,"onActivityResult ERROR_SESSION_FAILED");
				serverData.setError(3);
				serverData.setDetailError(data.getExtras().getInt("errorDetail"));
			} else if (resultCode == 101) {
				serverData.setError(0);
				serverData.setDetailError(0);
				startDiscoveryActivity(false);
				return;
			} else {
				// Any other result code, such as a cancel, is reported as error 0.
				serverData.setError(0);
				serverData.setDetailError(0);
			}
			break;
		}

		// For an unknown request code no result is set and the activity does not finish.
		default: {
			CompanionUtilLogUtil.error(TAG,"onActivityResult default");
			return;
		}
		}

		finishWithResult();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CompanionUtilLogUtil.debug(TAG,"onCreate start");
		// The request is only routed on a fresh start; an instance recreated from saved state
		// falls through to finish().
		if(null == savedInstanceState) {
			boolean hasStatusBarColor = getIntent().getBooleanExtra("hasStatusBarColor", false);
			if(hasStatusBarColor) setupStatusBar();
			requestCode = getIntent().getIntExtra("request_code", 0);
			int result_code = getIntent().getIntExtra("result_code", 0);

			switch (requestCode) {
				// connect to a server through the session service
				case 256: {
					// This request needs Wi-Fi rather than any connection. serviceBound records
					// bindService's return value, so onDestroy only unbinds after a successful
					// bind.
					if(CompanionUtilManager.isWifiConnected(this)){
						serverData = (CompanionUtilServerData) getIntent().getSerializableExtra("ServerData");
						Intent intent = new Intent(this, CompanionUtilSessionService.class);
						serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
					}else{
						showNetworkErrorDialog();
					}
					return;
				}
				// sign-in
				case 261:
				case 262: {
					if (CompanionUtilManager.isNetworkConnected(this)) {
						Intent signinIntent = new Intent(this, CompanionUtilSigninActivity.class);
						// With FORWARD_RESULT the started activity's result goes to this
						// activity's caller, which is why this activity can finish at once.
						signinIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						signinIntent.putExtra("request_code" ,
								requestCode);
						startActivity(signinIntent);
						finish();
						return;
					} else {
						showNetworkErrorDialog();
						return;
					}
				}
				case 263:
				case 264: {
					if (CompanionUtilManager.isNetworkConnected(this)) {
						// The transparent variant also receives the "type" extra and the status
						// bar flag.
						Intent signinIntent = new Intent(this,CompanionUtilSigninTransparentActivity.class);
						signinIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						signinIntent.putExtra("request_code" ,
								requestCode);
						signinIntent.putExtra("type" ,
								getIntent().getIntExtra("type" , 0));
						signinIntent.putExtra("hasStatusBarColor", hasStatusBarColor);
						startActivity(signinIntent);
						finish();
						return;
					} else {
						showNetworkErrorDialog();
						return;
					}
				}
				// authorization
				case 265:
				case 266: {
					if (CompanionUtilManager.isNetworkConnected(this)) {
						Intent signinIntent = new Intent(this, CompanionUtilAuthorizeActivity.class);
						signinIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						signinIntent.putExtra("request_code", requestCode);
						startActivity(signinIntent);
						finish();
						return;
					}
					else {
						showNetworkErrorDialog();
						return;
					}
				}
				case 267: {
					if (CompanionUtilManager.isNetworkConnected(this)) {
						Intent signinIntent;
						signinIntent = new Intent(this, CompanionUtilAuthorizeTransparentActivity.class);
						signinIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						signinIntent.putExtra("request_code", requestCode);
						signinIntent.putExtra("type", getIntent().getIntExtra("type", 0));
						signinIntent.putExtra("hasStatusBarColor", hasStatusBarColor);
						startActivity(signinIntent);
						finish();
						return;
					} else {
						showNetworkErrorDialog();
						return;
					}
				}
				// requests that only hand back the given result code
				case 258:
				case 259:
				case 260: {
					// The given result code is echoed back, and the finish is delayed by 500 ms.
					setResult(result_code);
					scheduleFinish(500);
					return;
				}
				default:
					return;
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CompanionUtilLogUtil.debug(TAG,"onDestroy()");
		// The callback is unregistered before unbinding. unbindService is skipped when the bind
		// failed, since unbinding a connection that was never registered throws.
		if (null != sessionService) {
			sessionService.unregisterCallback(this);
			sessionService = null;
		}
		if (serviceBound) {
			unbindService(serviceConnection);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CompanionUtilLogUtil.debug(TAG,"onResume()");
	}

}
