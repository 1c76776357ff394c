/*
 * Bridges the app's sign-in interface to a CompanionUtilManager. configure creates the manager and
 * binds its service, and when the bind callback reports -1 it passes the client name, app id and
 * mode to the manager once. signIn stores the completion handler and starts one of three sign-in
 * flows on the UI thread. The result arrives as an activity result that must be passed to
 * handleActivityResult, which calls the stored handler with OK and the access token, or with FAIL.
 * configure must run before signIn or handleActivityResult, because both use the manager it
 * creates.
 */
package com.ralverio.gtsport.core_spi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralverio.companionutil.CompanionUtilDiscoveryResult;
import com.ralverio.companionutil.CompanionUtilException;
import com.ralverio.companionutil.CompanionUtilInitialInfo;
import com.ralverio.companionutil.CompanionUtilInitialInfoException;
import com.ralverio.companionutil.CompanionUtilManager;
import com.ralverio.companionutil.CompanionUtilSigninData;
import com.ralverio.companionutil.ICompanionUtilManagerOnCallbackListener;
import com.ralverio.gtsport.MainActivity;
import com.ralverio.gtsport.core.EnvironmentType;
import com.ralverio.gtsport.core.PsnProvider;
import com.ralverio.gtsport.core.PsnSignInHandler;
import com.ralverio.gtsport.core.PsnSignInResultType;
import com.ralverio.gtsport.core.PsnSignInType;

// Subclass of PsnProvider
public class PsnProviderImpl extends PsnProvider {
	/**
	 * Request code offset for onActivityResult()
	 */
	private static final int REQUEST_CODE_OFFSET = 255;
	private PSNResponseHandler mHandler;
	private CompanionUtilManager mCompanionManager;
	private MainActivity activity;
	/**
	 * Holds the handler from the latest signIn; each call replaces it, so only the most recent
	 * sign-in is answered.
	 */
	private PsnSignInHandler completion;

	private CompanionUtilInitialInfo initialInfo;
	/**
	 * Set once bindService2 has been called, whatever its callback later reports; unbindService
	 * checks it.
	 */
	private boolean serviceBound = false;
	/**
	 * Stops a repeated bind callback from calling setInitialInfo a second time.
	 */
	private boolean initialInfoSet = false;
	private EnvironmentType environmentType;

	public PsnProviderImpl(MainActivity activity, EnvironmentType environment) {
		this.activity = activity;
		environmentType = environment;
	}

	@Override
	public void configure(String clientName, String appId, byte scopesNumber) {
		// The offset given to the manager is subtracted again in handleActivityResult to recover
		// the manager's own request codes.
		mCompanionManager = new CompanionUtilManager(REQUEST_CODE_OFFSET);
		// Discovery address handed to the manager, set before the service is bound; without the
		// setting, discovery broadcasts on the device's own Wi-Fi network.
		CompanionUtilManager.discoveryAddress = System.getProperty("companionutil.discovery.address");
		mHandler = new PSNResponseHandler(activity);
		initialInfo = new CompanionUtilInitialInfo();
		initialInfo.setClientName(clientName);
		initialInfo.setAppId(appId);
		initialInfo.setMode(scopesNumber);

		mCompanionManager.bindService2(this.activity, mHandler, new ICompanionUtilManagerOnCallbackListener() {
			@Override
			public void resultCallback(Object data) {
				Integer res = (Integer) data;
				Log.v("PsnProviderImpl", "REQUEST_BIND_SERVICE:" + res);

				// Only a result of -1 leads to setting the initial info; any other value is only
				// logged.
				if (res == -1) {
					try {
						if (!initialInfoSet) {
							mCompanionManager.setInitialInfo(initialInfo);
							initialInfoSet = true;
						}
					} catch (CompanionUtilException e) {
						Log.e("PsnProviderImpl", "signin() exception occurred \n"
								+ "[message: " + e.getMessage() + "]");
					} catch (CompanionUtilInitialInfoException e) {
						Log.e("PsnProviderImpl",
								e.getMessage() + ":" + e.getError());
					}
				}
			}
		});
		serviceBound = true;
	}

	/**
	 * Being a static nested class, it holds no implicit reference to the provider; it handles the
	 * manager's messages on the Looper of the thread that ran configure.
	 */
	private static class PSNResponseHandler extends Handler {

		MainActivity activity;

		// Initialize the Handler
		public PSNResponseHandler(Activity activity) {
			this.activity = (MainActivity) activity;
		}

		// If you get a message and the Activity still exists,
		// handle the message
		@Override
		public void handleMessage(Message msg) {
			Log.v("PsnProviderImpl", "handleMessage");
			if (activity == null) {
				return;
			}

			if (activity.isFinishing()) {
				return;
			}

			switch (msg.what) {
				// Discovery finished; only failures are logged
				case 513:
					CompanionUtilDiscoveryResult result = (CompanionUtilDiscoveryResult) msg.obj;
					if (result.getError() != -1) {
						Log.d("PsnProviderImpl", "Handler received result " + result.getError());
					}
					break;
				case 512:
					break;
				default:
					break;
			}
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("PsnProviderImpl", "handleActivityResult");
		PsnSignInResultType resultType;
		// For example, requestCode 516 minus the offset 255 gives 261, which is one of the sign-in
		// cases.
		switch (requestCode - REQUEST_CODE_OFFSET){
			// Sign-in request codes
			case 261:
			case 262:
			case 263:
			case 264:
				Object result = mCompanionManager.getResult(requestCode, resultCode,
						data);
				// Only a result whose exact class is CompanionUtilSigninData is examined; a null
				// or any other object counts as FAIL.
				if (result != null && result.getClass().equals(CompanionUtilSigninData.class)) {
					// An error value of -1 is treated as success.
					if (((CompanionUtilSigninData) result).getError() == -1) {
						Log.d("PsnProviderImpl", "signin() succeeded");

						if (null != completion) {
							resultType = PsnSignInResultType.OK;
							// The token is read from the manager only after a successful sign-in.
							completion.onComplete(resultType, mCompanionManager.getAccessToken());
						}
					} else {
						resultType = PsnSignInResultType.FAIL;
						completion.onComplete(resultType, null);
						Log.e("PsnProviderImpl", "signin() failed");
					}
				} else {
					if (null != completion) {
						resultType = PsnSignInResultType.FAIL;
						completion.onComplete(resultType, null);
					}
					Log.e("PsnProviderImpl", "signin() failed");
				}
				break;
			default:
				// Any other request code also reports FAIL to the pending handler, then logs the
				// code in hex together with the intent's data string.
				if (null != completion) {
					resultType = PsnSignInResultType.FAIL;
					completion.onComplete(resultType, null);
				}

				StringBuilder sb = new StringBuilder();
				if (data == null) {
					sb.append("null");
				} else {
					sb.append(data.getDataString());
				}
				Log.d("PsnProviderImpl", "handleActivityResult DEFAULT requestCode: 0x"
								+ Integer.toHexString(requestCode)
								+ " resultCode: "
								+ resultCode
								+ " data : "
								+ sb.toString());
		}
	}

	public void unbindService() {
		// Does nothing if configure never ran.
		if (mCompanionManager != null && serviceBound) {
			Log.v("PsnProviderImpl", "unbindService");
			mCompanionManager.unbindService2();
		}
	}

	@Override
	public void signIn(final PsnSignInType type, PsnSignInHandler completion) {
		// Stored before the flow starts, so handleActivityResult can reach it when the result
		// comes back.
		this.completion = completion;
		// The flows are started on the UI thread, so signIn can be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (type) {
					case DEFAULT:
						Log.v("PsnProviderImpl", "signinTransparent");
						mCompanionManager.signinTransparent(1);
						break;

					case SILENT:
						Log.v("PsnProviderImpl", "signinTransparentWithoutForm");
						mCompanionManager.signinTransparentWithoutForm(1);
						break;

					case NEW_USER:
						Log.v("PsnProviderImpl", "signinAsAnotherUser");
						mCompanionManager.signinAsAnotherUser();
						break;
				}
			}
		});
	}
}
