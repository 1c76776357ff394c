/*
 * Runs a remote-server connection through a bound session service, in stages: connect, log in,
 * then boot an app. Once the service is bound, the activity reads the server data and the app
 * title IDs, then either starts connecting or goes straight to the boot request. Service callbacks
 * arrive in onEvent and become messages on MyHandler, which dispatches them according to the
 * shared `state` field. Each stage arms delayed timeout messages and cancels the ones it no longer
 * needs. finishWithResult builds the result intent and sets STATE_DEAD, and from then on every
 * queued message is ignored.
 */
package com.ralverio.companionutil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class CompanionUtilConnectingActivity extends
		CompanionUtilBaseActivity implements ICompanionUtilSessionServiceCallback {

	private static final String TAG = CompanionUtilConnectingActivity.class.getSimpleName();

	// Activity states
	private static final int STATE_DEAD = -1;
	/**
	 * Because an int field defaults to 0, `state` equals STATE_CONNECTING from construction
	 * onward, not only after startConnecting runs.
	 */
	private static final int STATE_CONNECTING = 0;
	private static final int STATE_ERROR = 1;
	private static final int STATE_LOGIN_WAITING = 2;
	/**
	 * Set while the PIN or pass code activity is open; handleLoginResult ignores login results in
	 * this state until onActivityResult restores STATE_LOGIN_WAITING.
	 */
	private static final int STATE_INPUT_PINCODE = 3;
	private static final int STATE_BOOT_WAITING = 4;
	/**
	 * Only MESSAGE_CHANGE_ACTIVITY acts on this state, by finishing with RESULT_OK.
	 */
	private static final int STATE_BOOT_SUCCEEDED = 5;

	// Handler messages
	private static final int MESSAGE_RESULT_LOGIN_COMMAND = 1;
	private static final int MESSAGE_RESULT_BOOT_COMMAND = 2;
	private static final int MESSAGE_CHANGE_ACTIVITY = 3;
	private static final int MESSAGE_TIMEOUT_CONNECT = 4;
	private static final int MESSAGE_TIMEOUT_BOOT = 5;
	private static final int MESSAGE_TIMEOUT_LOGIN_START = 6;
	private static final int MESSAGE_TIMEOUT_LOGIN_COMPLETE = 7;
	private static final int MESSAGE_UPDATE_SERVER_DATA = 8;
	private static final int MESSAGE_UPDATE_SERVER_DATA_STATUS = 9;

	/**
	 * Time from startConnecting until a matching server-data update must arrive; if none arrives,
	 * handleStatusCode shows ERROR_TIMEOUT.
	 */
	private static final long CONNECT_TIME_OUT = 3000L;
	/**
	 * Login-start deadline armed by startConnecting; onServerDataUpdate re-arms it with
	 * LOG_STANDBY_TIME_OUT when the server reports standby.
	 */
	private static final long LOG_START_TIME_OUT = 60000L;
	private static final long LOG_STANDBY_TIME_OUT = 180000L;
	/**
	 * Minimum time the screen stays up after a boot request. If a successful boot result arrives
	 * at 0.5 s, the pending MESSAGE_CHANGE_ACTIVITY finishes the activity at 2 s. If it arrives at
	 * 3 s, that message is gone and handleBootResult finishes at once.
	 */
	private static final long CHANGE_ACTIVITY_TIME = 2000L;
	/**
	 * Boot deadline of 600000 ms, which is 10 minutes, armed by sendBootRequest.
	 */
	private static final long BOOT_TIME_OUT = 600000L;

	// Session service commands
	private static final int SERVICE_COMMAND_LOGIN = 3;
	private static final int SERVICE_COMMAND_DISCONNECT = 5;
	private static final int SERVICE_COMMAND_BOOT_CANCEL = 16;
	private static final int SERVICE_COMMAND_START = 21;
	private static final int SERVICE_COMMAND_STOP = 22;
	private static final int SERVICE_COMMAND_GAME_BOOT2 = 24;
	private static final int SERVICE_COMMAND_GET_TITLE_IDS = 25;
	private static final int SERVICE_COMMAND_GAME_DIALOG_CANCEL2 = 29;

	// Session service callback results
	private static final int RESULT_LOGIN_COMMAND = 0;
	private static final int RESULT_BOOT_COMMAND = 1;
	private static final int RESULT_SERVER_DATA_UPDATED = 9;
	private static final int RESULT_SERVER_DATA_STATUS_UPDATED = 11;
	private static final int RESULT_BOOT2_COMMAND = 13;
	private static final int RESULT_FINISH_REQUESTED = 20;

	// Login and boot result codes
	private static final int RESULT_REQUIRED_PINCODE = 20;
	private static final int RESULT_REQUIRED_PASSCODE = 22;
	/**
	 * RESULT_BOOT_SUCCESS and RESULT_BOOT_START both count as success. RESULT_BOOT_FAILED is also
	 * compared against the first element of the synchronous GAME_BOOT2 reply.
	 */
	private static final int RESULT_BOOT_SUCCESS = 0;
	private static final int RESULT_BOOT_FAILED = 3;
	private static final int RESULT_BOOT_START = 10;
	private static final int RESULT_BOOT_CONFIRM_CLOSE = 31;

	// Activity result codes
	private static final int RESULT_ERROR = 3;
	private static final int RESULT_FATAL_ERROR = 101;

	/**
	 * Error codes handed to the error-message lookups and to CompanionUtilResult.encodeErrorCode.
	 */
	private static final int ERROR_TIMEOUT = 2050;
	private static final int ERROR_CONNECTION_FAILED = 2051;
	private static final int ERROR_SESSION_FAILED = -2131228415;

	/**
	 * Request codes for the code-entry activities, matched in onActivityResult.
	 */
	private static final int REQUEST_COMPANIONUTIL_PINCODE = 0;
	private static final int REQUEST_COMPANIONUTIL_PASS_CODE = 1;

	/**
	 * Compared with serverData.getStatus(). Standby selects different status text and changes how
	 * the login timeouts behave.
	 */
	private static final int STATUS_WAKEUP = 1;
	private static final int STATUS_STANDBY = 2;

	/**
	 * Values of the boot result's obstruction type; they select the message text of the suspend
	 * confirmation dialog.
	 */
	private static final int CLOSE_MODE_BACKGROUND = 2;
	private static final int CLOSE_MODE_OK = 3;

	/**
	 * Length of the title ID prefix that findMatchingTitleId compares.
	 */
	private static final int TITLE_ID_LEN_MIN = 9;
	/**
	 * Default for the "start_mode" extra. Any other value skips connect and login and sends the
	 * boot request as soon as the service is bound.
	 */
	private static final int START_MODE_NORMAL = 0;

	/**
	 * Every state change after binding runs through this handler, on the thread that created the
	 * activity.
	 */
	private final MyHandler handler = new MyHandler(this);

	/**
	 * Taken from the service on bind. It is replaced by a copy whenever an update with the same
	 * GUID arrives, and is returned to the caller on success.
	 */
	private CompanionUtilServerData serverData = null;
	private int state;
	private int startMode;
	/**
	 * A value of -1 means no text; updateConnectingStatus and initViews render it as an empty
	 * string.
	 */
	private int statusResId = -1;
	private int progressResId = -1;
	private String gameName = "";

	/**
	 * Obstruction dialog ID from a boot result; 0 means none. It is sent in the next boot request,
	 * and sendBootDialogCancel skips the cancel when it is 0.
	 */
	private int sessionId = 0;
	/**
	 * Encoded error of the last error dialog built; the dialog's listeners read it when they
	 * finish the activity.
	 */
	private int errorCode;
	private AlertDialog connectErrorDialog;
	private AlertDialog sessionErrorDialog;
	/**
	 * When both titles are non-null, showSuspendConfirmDialog uses the plural message and the
	 * two-name layout.
	 */
	private String gameTitle = null;
	private String gameTitle2 = null;
	/**
	 * Title ID from the last boot result, resolved against appTitleIds by findMatchingTitleId when
	 * finishing with RESULT_OK.
	 */
	private String connectableTitleId = null;
	private String runningAppName = null;
	/**
	 * Loaded with SERVICE_COMMAND_GET_TITLE_IDS on bind. It is sent in each boot request and
	 * searched by findMatchingTitleId; it stays null until the service is bound.
	 */
	private ArrayList<String> appTitleIds = null;
	/**
	 * Obstruction type from the boot result; 0 when the plain boot result packet was received.
	 */
	private int closeMode = 0;
	private AlertDialog suspendConfirmDialog;
	private CompanionUtilProgressView progressView;
	private ICompanionUtilSessionService sessionService;

	/**
	 * Holds a child-activity result that arrived before the service was bound. onServiceConnected
	 * replays it after the title IDs are loaded, in place of starting a new connection.
	 */
	ActivityResult pendingResult = null;

	/**
	 * Plain holder for the three onActivityResult arguments.
	 */
	private static class ActivityResult {
		int requestCode;

		int resultCode;

		Intent data;

		ActivityResult(int requestCode, int resultCode, Intent data) {
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;
		}
	}

    /**
     * Holds the activity through a WeakReference, so delayed messages that can wait up to 10
     * minutes keep no strong reference to it.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CompanionUtilConnectingActivity> activityRef;

        public MyHandler(CompanionUtilConnectingActivity activity) {
            activityRef = new WeakReference<CompanionUtilConnectingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
			CompanionUtilLogUtil.info(TAG, "what[" + msg.what + "]");
            // Messages are dropped if the activity was collected, is finishing or is already
            // STATE_DEAD; this is what makes late timeouts harmless after a finish.
            CompanionUtilConnectingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
            	return;
            }
            if (activity.state == STATE_DEAD) {
            	return;
            }

	        switch (msg.what) {
		        // While connecting, a login timeout becomes a connection error in
		        // handleStatusCode. While waiting for login, the activity disconnects and builds a
		        // failed login result: ERROR_CONNECTION_FAILED for the start timeout,
		        // ERROR_TIMEOUT for the complete timeout. Both non-zero codes reach
		        // showConnectError through handleLoginResult. Other states ignore it.
		        case MESSAGE_TIMEOUT_LOGIN_START:
		        case MESSAGE_TIMEOUT_LOGIN_COMPLETE:
		        {
		        	if (activity.state == STATE_CONNECTING) {
		        		activity.handleStatusCode(msg.what);
		        		break;
		        	}
		        	if (activity.state != STATE_LOGIN_WAITING) {
		        		return;
		        	}
		        	activity.sessionService.request(SERVICE_COMMAND_DISCONNECT, null);
		        	// Drops any real login result already queued, so it cannot be handled after
		        	// the synthetic failure; `state` is still STATE_LOGIN_WAITING at that point.
		        	activity.handler.removeMessages(MESSAGE_RESULT_LOGIN_COMMAND);
		        	CompanionUtilPacketLoginResult loginRes;
		        	if (msg.what == MESSAGE_TIMEOUT_LOGIN_START) {
		        		loginRes = new CompanionUtilPacketLoginResult(ERROR_CONNECTION_FAILED, 0);
		        	} else {
		        		loginRes = new CompanionUtilPacketLoginResult(ERROR_TIMEOUT, 0);
		        	}
		        	msg.obj = loginRes;
		        	activity.handleLoginResult(msg.obj);
			        break;
		        }

		        case MESSAGE_RESULT_LOGIN_COMMAND: {
			        activity.handleLoginResult(msg.obj);
			        break;
		        }

		        // Cancels the boot on the service and drops any queued boot result, then sends a
		        // BootResult2 carrying ERROR_TIMEOUT through handleBootResult. That code falls
		        // into the default case and shows the fatal error dialog.
		        case MESSAGE_TIMEOUT_BOOT: {
			        if (activity.state != STATE_BOOT_WAITING) {
				        return;
			        }
			        activity.sessionService.request(SERVICE_COMMAND_BOOT_CANCEL, null);
			        activity.handler.removeMessages(MESSAGE_RESULT_BOOT_COMMAND);

			        msg.obj = new CompanionUtilPacketBootResult2(ERROR_TIMEOUT);
			        activity.handleBootResult(msg.obj);
			        break;
		        }

		        case MESSAGE_RESULT_BOOT_COMMAND: {
			        activity.handleBootResult(msg.obj);
			        break;
		        }

				// If the boot has not succeeded yet, the message simply expires. A later
				// successful boot result then finds no pending message and finishes at once.
				case MESSAGE_CHANGE_ACTIVITY: {
					if (activity.state == STATE_BOOT_SUCCEEDED) {
						activity.finishWithCode(Activity.RESULT_OK);
					}
					break;
				}
			    case MESSAGE_TIMEOUT_CONNECT: {
				    activity.handleStatusCode(msg.what);
				    break;
			    }
			    case MESSAGE_UPDATE_SERVER_DATA: {
					activity.onServerDataUpdate(msg.obj);
					break;
			    }
			    case MESSAGE_UPDATE_SERVER_DATA_STATUS: {
					activity.onServerDataStatusChanged(msg.obj);
					break;
			    }
			    default: {
			        break;
			    }
	        }
        }
    }

	/**
	 * Turns service callbacks into handler messages, with `option` as msg.obj. Both boot result
	 * codes map to one message, and handleBootResult tells them apart by packet type.
	 * RESULT_FINISH_REQUESTED finishes directly without the handler, and unknown codes are dropped
	 * without a message.
	 */
	@Override
	public void onEvent(int resultCode, Object option) {
		CompanionUtilLogUtil.info(TAG, "onResultReady recv[" + resultCode + "]");
		Message msg = handler.obtainMessage();
		switch (resultCode) {
			case RESULT_LOGIN_COMMAND: {
				msg.what = MESSAGE_RESULT_LOGIN_COMMAND;
				break;
			}

			case RESULT_BOOT_COMMAND:
			case RESULT_BOOT2_COMMAND: {
				msg.what = MESSAGE_RESULT_BOOT_COMMAND;
				break;
			}

			case RESULT_FINISH_REQUESTED:
				finishWithCode(Activity.RESULT_CANCELED);
				return;

			case RESULT_SERVER_DATA_UPDATED: {
				msg.what = MESSAGE_UPDATE_SERVER_DATA;
				break;
			}

			case RESULT_SERVER_DATA_STATUS_UPDATED: {
				msg.what = MESSAGE_UPDATE_SERVER_DATA_STATUS;
				break;
			}

			default:
				return;
		}
		msg.obj = option;
		handler.sendMessage(msg);
	}

	/**
	 * Acts only in STATE_CONNECTING. A server-data update cancels the connect timeout and starts
	 * the login. The three timeouts and any unlisted code stop the service, cancel all connect and
	 * login timers and show a connect error. The listed non-timeout codes do nothing. Setting
	 * STATE_ERROR makes later calls return early.
	 */
	private void handleStatusCode(int what) {
		if (state != STATE_CONNECTING) {
			return;
		}

		int error = 0;
		switch (what) {
			case MESSAGE_CHANGE_ACTIVITY:
			case MESSAGE_TIMEOUT_BOOT:
			case MESSAGE_UPDATE_SERVER_DATA_STATUS:
				break;

			case MESSAGE_UPDATE_SERVER_DATA: {
				handler.removeMessages(MESSAGE_TIMEOUT_CONNECT);
				startSessionBoot();
				break;
			}
			case MESSAGE_TIMEOUT_CONNECT:
			case MESSAGE_TIMEOUT_LOGIN_START:
			case MESSAGE_TIMEOUT_LOGIN_COMPLETE:
			{
				state = STATE_ERROR;
				sessionService.request(SERVICE_COMMAND_STOP, null);
				handler.removeMessages(MESSAGE_TIMEOUT_CONNECT);
				handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_START);
				handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_COMPLETE);
				error = ERROR_TIMEOUT;
				showConnectError(error);
				break;
			}
			default: {
				state = STATE_ERROR;
				sessionService.request(SERVICE_COMMAND_STOP, null);
				handler.removeMessages(MESSAGE_TIMEOUT_CONNECT);
				handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_START);
				handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_COMPLETE);
				error = ERROR_CONNECTION_FAILED;
				showConnectError(error);
				break;
			}
		}
	}

	/**
	 * Runs once, guarded by STATE_DEAD. The service is told to disconnect only before the boot
	 * stage or for a fatal result. "errorDetail" is always put in the result. On RESULT_OK the
	 * result also carries the server data, the running app name and the title ID that matches the
	 * prefix.
	 */
	private void finishWithResult(int result, int errorCode) {
		if (state != STATE_DEAD) {
			if (sessionService != null && (state == STATE_CONNECTING || state == STATE_LOGIN_WAITING || result == RESULT_FATAL_ERROR)) {
				sessionService.request(SERVICE_COMMAND_DISCONNECT, null);
			}
			// STATE_DEAD is set before finish(), so the overridden finish() does not send a second
			// disconnect.
			state = STATE_DEAD;
			CompanionUtilLogUtil.info(TAG, "finishResult");
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("errorDetail", errorCode);
			if (result == Activity.RESULT_OK) {
				bundle.putSerializable("ServerData", serverData);
				bundle.putString("runningAppName", runningAppName);
				bundle.putString("connectableGameNpTitleId",
						findMatchingTitleId(connectableTitleId));
			}
			data.putExtras(bundle);
			setResult(result, data);
			finish();
		}
	}

	/**
	 * Only the first call builds a dialog; later calls leave the shown dialog and errorCode
	 * unchanged. If the activity is finishing, nothing is shown and connectErrorDialog stays null,
	 * so a later call builds the dialog again. Both OK and cancel finish with RESULT_ERROR.
	 */
	private void showConnectError(int error) {
		String message = CompanionUtilLogUtilErrorString.getErrorMessage(this, error);
		if (connectErrorDialog == null) {
			errorCode = CompanionUtilResult.encodeErrorCode(error);
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);
			builder.setMessage(message);
			builder.setPositiveButton(getResources().getString(getStringId("com_ralverio_companionutil_msg_ok")),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dismissConnectDialog();
							finishWithResult(RESULT_ERROR, errorCode);
						}
					}
			);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dismissConnectDialog();
					finishWithResult(RESULT_ERROR, errorCode);
				}
			});

			if (!isFinishing()) {
				connectErrorDialog = builder.show();
			}
		}
	}

	private void dismissConnectDialog() {
		if (connectErrorDialog != null) {
			connectErrorDialog.dismiss();
			connectErrorDialog = null;
		}
	}

    /**
     * Also cancels the boot, login-start and change-activity timers, so no timeout or delayed
     * success finish fires while the dialog is up. `state` is left unchanged.
     */
    private void showFatalError(int error) {
        String message = CompanionUtilLogUtilErrorString.getConnectionErrorMessage(this, error);
        if (sessionErrorDialog == null) {
	        errorCode = CompanionUtilResult.encodeErrorCode(error);
            handler.removeMessages(MESSAGE_TIMEOUT_BOOT);
            handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_START);
            handler.removeMessages(MESSAGE_CHANGE_ACTIVITY);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(getStringId("com_ralverio_companionutil_msg_ok")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissFailureDialog();
                            finishWithResult(RESULT_ERROR, errorCode);
                        }
                    }
            );
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface dialog) {
			        dismissFailureDialog();
			        finishWithResult(RESULT_ERROR, errorCode);
		        }
	        });

            if (!isFinishing()) {
                sessionErrorDialog = builder.show();
            }
        }
    }

	private void dismissFailureDialog() {
		if (sessionErrorDialog != null) {
			sessionErrorDialog.dismiss();
			sessionErrorDialog = null;
		}
	}

	/**
	 * Ignores objects of other types and data for a different GUID. On standby it replaces the
	 * login-start timer with an immediate login-complete timeout. That message becomes a timeout
	 * error while connecting, or a disconnect with ERROR_TIMEOUT while waiting for login.
	 */
	private void onServerDataStatusChanged(Object update) {
		if (update == null || !(update instanceof CompanionUtilServerData)) {
			return;
		}
		CompanionUtilServerData tmpServrData = (CompanionUtilServerData) update;
		if (serverData.getGuid().equals(tmpServrData.getGuid())) {
			serverData = tmpServrData.copy();
			if (serverData.getStatus() == STATUS_STANDBY) {
				handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_START);
				handler.sendMessage(handler.obtainMessage(MESSAGE_TIMEOUT_LOGIN_COMPLETE));
			}
			updateConnectingStatus();
		}
	}

	/**
	 * On standby it re-arms the login-start timeout with 180 s in place of 60 s. handleStatusCode
	 * then starts the login, but only while the state is still STATE_CONNECTING.
	 */
	private void onServerDataUpdate(Object update) {
		if (update == null || !(update instanceof CompanionUtilServerData)) {
			return;
		}
		CompanionUtilServerData tmpServrData = (CompanionUtilServerData) update;
		if (serverData.getGuid().equals(tmpServrData.getGuid())) {
			serverData = tmpServrData.copy();
			if (serverData.getStatus() == STATUS_STANDBY) {
				handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_START);
				handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TIMEOUT_LOGIN_START),
						LOG_STANDBY_TIME_OUT);
			}
			handleStatusCode(MESSAGE_UPDATE_SERVER_DATA);
		}
	}


	/**
	 * The cast assumes a CompanionUtilPacketLoginResult. Both login timers are cancelled first. A
	 * result of 0 updates the standby flag and sends the boot request. The PIN and pass code
	 * results open the matching entry activity. Any other non-zero code shows a connect error and
	 * leaves the state at STATE_LOGIN_WAITING.
	 */
	private void handleLoginResult(Object result) {
		if (state != STATE_LOGIN_WAITING) {
			return;
		}
		CompanionUtilPacketLoginResult logRes = (CompanionUtilPacketLoginResult)result;
		int logResultCode = logRes.getResult();
		int requestCode;
		Intent intent;
		handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_START);
		handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_COMPLETE);

		if (logResultCode != 0) {
			switch (logResultCode) {
				case RESULT_REQUIRED_PINCODE:
					intent = new Intent(this, CompanionUtilPinCodeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					requestCode = REQUEST_COMPANIONUTIL_PINCODE;
					startActivityForResult(intent, requestCode);
					state = STATE_INPUT_PINCODE;
					break;

				case RESULT_REQUIRED_PASSCODE:
					intent = new Intent(this, CompanionUtilPassCodeActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					requestCode = REQUEST_COMPANIONUTIL_PASS_CODE;
					startActivityForResult(intent, requestCode);
					state = STATE_INPUT_PINCODE;
					break;

				default:
					showConnectError(logResultCode);
					break;
			}
			return;
		}

		refreshServerData();
		sendBootRequest();
	}

	/**
	 * Copies only the standby-support flag from the service's current server data into the local
	 * copy; the other local fields stay as they are.
	 */
	private void refreshServerData() {
		if (sessionService == null) {
			return;
		}
		if (serverData == null) {
			return;
		}
		CompanionUtilServerData orgServerData = sessionService.getServerData();
		if (orgServerData != null) {
			serverData.setSupportStandbyMode(orgServerData.isSupportStandbyMode());
		}
	}

	/**
	 * Only the wake-up and standby statuses have text; any other status clears the status line.
	 */
	private void updateConnectingStatus() {
		int resId = -1;
		if (serverData.getStatus() == STATUS_WAKEUP) {
			resId = getStringId("com_ralverio_companionutil_msg_comp_running");
		} else if (serverData.getStatus() == STATUS_STANDBY) {
			resId = getStringId("com_ralverio_companionutil_msg_comp_rest");
		}
		statusResId = resId;
		TextView tv = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_connecting_status_text"));
		tv.setText(statusResId != -1 ? getResources().getString(statusResId) : "");
	}

	/**
	 * Restores the texts from the fields. On a fresh create they are -1 and "", so all three lines
	 * start empty. The toolbar's navigation button acts like the cancel button.
	 */
	private void initViews() {
		setContentView(getLayoutId("companionutil_layout_activity_connecting"));

		Toolbar toolbar = (Toolbar) findViewById(getIdResId("com_ralverio_companionutil_toolbar"));
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonCancelClick(null);
				}
			});
		}

		TextView tv = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_connecting_status_text"));
		tv.setText(statusResId != -1 ? getResources().getString(statusResId) : "");

		progressView = (CompanionUtilProgressView) findViewById(getIdResId("com_ralverio_companionutil_id_phone_loading_image_view"));
		if (progressView != null) {
			progressView.startAnimations();
		}
		tv = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_connecting_progress_text"));
		tv.setText(progressResId != -1 ? getResources().getString(progressResId) : "");
		tv = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_connecting_name_text"));
		tv.setText(gameName);
	}

	private void finishWithCode(int result) {
		finishWithResult(result, 0);
	}

	/**
	 * A BootResult2 fills the title, obstruction and app fields. The plain BootResult resets them,
	 * so values from an earlier boot result do not carry over. A confirm-close result opens the
	 * suspend dialog, whose positive button sends the boot request again with the new obstruction
	 * dialog ID.
	 */
	private void handleBootResult(Object result) {
		if (state != STATE_BOOT_WAITING) {
			return;
		}
		int bootResultCode;
		if (result instanceof CompanionUtilPacketBootResult2) {
			CompanionUtilLogUtil.debug(TAG, "recv " + CompanionUtilPacketBootResult2.class.getSimpleName());
			CompanionUtilPacketBootResult2 bootRes2 = (CompanionUtilPacketBootResult2) result;
			bootResultCode = bootRes2.getResult();
			gameTitle = bootRes2.getTitleName();
			gameTitle2 = bootRes2.getTitleName2();
			closeMode = bootRes2.getObstructionType();
			sessionId = bootRes2.getObstructionDialogId();
			connectableTitleId = bootRes2.getTitleId();
			runningAppName = bootRes2.getTitleName3();
		} else {
			CompanionUtilLogUtil.debug(TAG, "recv " + CompanionUtilPacketBootResult.class.getSimpleName());
			CompanionUtilPacketBootResult bootRes = (CompanionUtilPacketBootResult) result;
			bootResultCode = bootRes.getResult();
			gameTitle = null;
			gameTitle2 = null;
			closeMode = 0;
			sessionId = 0;
			connectableTitleId = null;
			runningAppName = null;
		}

		switch (bootResultCode) {
			case RESULT_BOOT_SUCCESS:
			case RESULT_BOOT_START:
				state = STATE_BOOT_SUCCEEDED;
				// A pending MESSAGE_CHANGE_ACTIVITY means the 2 s minimum has not passed, so that
				// message does the finish.
				if (!handler.hasMessages(MESSAGE_CHANGE_ACTIVITY)) {
					finishWithCode(Activity.RESULT_OK);
				}
				break;

			case RESULT_BOOT_FAILED: {
				showFatalError(bootResultCode);
				break;
			}
			case RESULT_BOOT_CONFIRM_CLOSE:
				showSuspendConfirmDialog();
				break;

			default:
				showFatalError(bootResultCode);
				break;
		}
	}

	/**
	 * Returns the first app title ID that starts with the first TITLE_ID_LEN_MIN characters of the
	 * given ID. For example, "123456789AB" gives the prefix "123456789", which matches
	 * "123456789XY". IDs shorter than 9 characters, a null ID or a null list give null.
	 */
	private String findMatchingTitleId(String titleId) {
		if (appTitleIds == null) {
			return null;
		}
		if (titleId == null) {
			return null;
		}
		if (titleId.length() < TITLE_ID_LEN_MIN) {
			return null;
		}
		for (int i = 0; i < appTitleIds.size(); i++) {
			String titleIdCompare = appTitleIds.get(i);
			if (titleIdCompare.startsWith(titleId.substring(0, TITLE_ID_LEN_MIN))) {
				return titleIdCompare;
			}
		}
		return null;
	}

	/**
	 * Stopping and then starting the service resets its session before the 3 s connect and 60 s
	 * login-start timers are armed. The stored sign-in data and tokens are cleared. The state
	 * becomes STATE_CONNECTING last; the timers fire only later on the same thread.
	 */
	private void startConnecting() {
		sessionService.request(SERVICE_COMMAND_STOP, null);
		sessionService.request(SERVICE_COMMAND_START, null);

		handler.removeMessages(MESSAGE_TIMEOUT_CONNECT);
		handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TIMEOUT_CONNECT), CONNECT_TIME_OUT);
		handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_START);
		handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TIMEOUT_LOGIN_START), LOG_START_TIME_OUT);

		dismissConnectDialog();
		TextView tv = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_connecting_name_text"));
		gameName = serverData.getAddress();
		tv.setText(gameName);
		updateConnectingStatus();

		progressResId = getStringId("com_ralverio_companionutil_msg_comp_connecting");
		tv = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_connecting_progress_text"));
		tv.setText(getResources().getString(progressResId));

		clearAccountData();

		state = STATE_CONNECTING;
	}

	/**
	 * Sends the login command with the server data under the key "ServerData" and waits for the
	 * login result in STATE_LOGIN_WAITING.
	 */
	private void startSessionBoot() {
		dismissConnectDialog();

		TextView tv = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_connecting_name_text"));
		gameName = serverData.getAddress();
		tv.setText(gameName);
		updateConnectingStatus();

		progressResId = getStringId("com_ralverio_companionutil_msg_comp_connecting");
		tv = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_connecting_progress_text"));
		tv.setText(getResources().getString(progressResId));

		clearAccountData();

		ConcurrentHashMap<String, CompanionUtilServerData> map = new ConcurrentHashMap<String, CompanionUtilServerData>();
		map.put("ServerData", serverData);
		sessionService.request(SERVICE_COMMAND_LOGIN, map);

		state = STATE_LOGIN_WAITING;
	}

	/**
	 * It is called after login, after a code entry succeeds, from the suspend dialog and for a
	 * non-normal start mode. It re-arms the 2 s change-activity and 10 min boot timers and cancels
	 * the login-start timer. The service answers GAME_BOOT2 synchronously. A failed first element,
	 * or any exception such as a bad reply, shows the fatal error. Only on success does the state
	 * become STATE_BOOT_WAITING, so the later boot result is accepted.
	 */
	private void sendBootRequest() {
		TextView tv = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_connecting_name_text"));
		gameName = serverData.getAddress();
		tv.setText(gameName);
		tv = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_connecting_status_text"));
		statusResId = getStringId("com_ralverio_companionutil_msg_comp_connected");
		tv.setText(getResources().getString(statusResId));
		progressResId = getStringId("com_ralverio_companionutil_msg_comp_app_starting");
		tv = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_connecting_progress_text"));
		tv.setText(getResources().getString(progressResId));

		handler.removeMessages(MESSAGE_CHANGE_ACTIVITY);
		handler.removeMessages(MESSAGE_TIMEOUT_BOOT);
		handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_START);
		handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_CHANGE_ACTIVITY), CHANGE_ACTIVITY_TIME);
		handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TIMEOUT_BOOT), BOOT_TIME_OUT);

		try {
			CompanionUtilPacketBootRequest2 bootRequest2 = new CompanionUtilPacketBootRequest2(sessionId, 0, appTitleIds);
			String[] packetString = sessionService.request(SERVICE_COMMAND_GAME_BOOT2, bootRequest2);

			CompanionUtilStringArray packetStringArray = new CompanionUtilStringArray(packetString);
			CompanionUtilLogUtil.info(TAG, "serviceCommand(SERVICE_COMMAND_GAME_BOOT2[" + packetStringArray.getInt(0) + "]");
			if (packetStringArray.getInt(0) == RESULT_BOOT_FAILED) {
				CompanionUtilLogUtil.warning(TAG, "ERROR_SESSION_FAILED");
				showFatalError(ERROR_SESSION_FAILED);
			} else {
				state = STATE_BOOT_WAITING;
			}
		} catch (Exception e) {
			CompanionUtilLogUtil.error(TAG, "Exception:" + e.getClass());
			CompanionUtilLogUtil.warning(TAG, "ERROR_SESSION_FAILED");
			showFatalError(ERROR_SESSION_FAILED);
		}
	}

    /**
     * Tells the service to close the obstruction dialog, but only when a boot result reported a
     * non-zero ID.
     */
    private void sendBootDialogCancel() {
        if (sessionId == 0) {
            return;
        }
	    CompanionUtilPacketBootDialogCancel2 cancelPacket = new CompanionUtilPacketBootDialogCancel2(sessionId);
        sessionService.request(SERVICE_COMMAND_GAME_DIALOG_CANCEL2, cancelPacket);
    }

	/**
	 * Shown once at a time. Cancelling the boot, login and change-activity timers stops the boot
	 * timeout from firing while the user decides. The positive button sends the boot request
	 * again, which re-arms those timers. The negative button and cancel both close the server
	 * dialog and finish with RESULT_CANCELED.
	 */
	private void showSuspendConfirmDialog() {
        if (suspendConfirmDialog != null) {
            return;
        }
        handler.removeMessages(MESSAGE_TIMEOUT_BOOT);
        handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_START);
        handler.removeMessages(MESSAGE_CHANGE_ACTIVITY);

        String msgName;
        switch (closeMode) {
        case CLOSE_MODE_BACKGROUND:
            msgName = "com_ralverio_companionutil_msg_app_close_and_start_again";
            break;
        case CLOSE_MODE_OK:
            msgName = "com_ralverio_companionutil_msg_suspend_application_conf";
            break;
        default:
            if (gameTitle != null && gameTitle2 != null) {
                msgName = "com_ralverio_companionutil_msg_close_following_application_plural_st";
            } else {
                msgName = "com_ralverio_companionutil_msg_close_following_application_st";
            }
            break;
        }
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int layoutId;
        final String message = getString(getStringId(msgName));
        AlertDialog.Builder adBuilder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);

        if (gameTitle != null && gameTitle2 != null) {
            layoutId = R.layout.companionutil_layout_alert_dialog_game2_confirm;
        } else {
            layoutId = R.layout.companionutil_layout_alert_dialog_game_confirm;
        }
        View layout = inflater.inflate(layoutId, null);
        TextView messageText = (TextView) layout.findViewById(getIdResId("com_ralverio_companionutil_id_alert_confirm_message_text"));
        if (messageText != null) {
            messageText.setText(message);
        }
        TextView gameNameText = (TextView) layout.findViewById(getIdResId("com_ralverio_companionutil_id_alert_confirm_game_name_text"));
        if (gameNameText != null) {
            gameNameText.setText(gameTitle);
        }
        TextView gameName2Text = (TextView) layout.findViewById(getIdResId("com_ralverio_companionutil_id_alert_confirm_game_name2_text"));
        if (gameName2Text != null) {
            gameName2Text.setText(gameTitle2);
        }
        final Button positive = (Button) layout.findViewById(R.id.dialog_permission_positive);
        if (positive != null) {
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing()) {
                        dismissSuspendConfirmDialog();
                        sendBootRequest();
                    }
                }
            });
        }
        final Button negative = (Button) layout.findViewById(R.id.dialog_permission_negative);
        if (negative != null) {
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing()) {
                        dismissSuspendConfirmDialog();
                        sendBootDialogCancel();
	                    finishWithCode(Activity.RESULT_CANCELED);
                    }
                }
            });
        }
        adBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        @Override
	        public void onCancel(DialogInterface dialog) {
		        dismissSuspendConfirmDialog();
		        sendBootDialogCancel();
	            finishWithCode(Activity.RESULT_CANCELED);
	        }
	    });
        adBuilder.setView(layout);
		suspendConfirmDialog = adBuilder.show();
    }

    private void dismissSuspendConfirmDialog() {
    	if (suspendConfirmDialog != null) {
    		suspendConfirmDialog.dismiss();
	    	suspendConfirmDialog = null;
    	}
    }

    /**
     * Clears the saved sign-in info and empties both tokens in the shared account store. It runs
     * before each connect and login.
     */
    private void clearAccountData() {
        CompanionUtilManager.clearSignInInfo(getApplicationContext());
		CompanionUtilStoreAccount store = CompanionUtilStoreAccount.getInstance();
	    store.setRefreshToken("");
	    store.setAccessToken("");
    }

	/**
	 * A Back key press finishes with RESULT_CANCELED and consumes the event, so the default back
	 * handling never runs.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				finishWithCode(Activity.RESULT_CANCELED);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Covers finishes that do not go through finishWithResult: it marks the activity dead and
	 * disconnects once.
	 */
	@Override
	public void finish() {
		if (state != STATE_DEAD) {
			state = STATE_DEAD;
			if (sessionService != null) {
				sessionService.request(SERVICE_COMMAND_DISCONNECT, null);
			}
		}
		super.finish();
	}

	/**
	 * If the service is not bound yet, the result is stored in pendingResult for
	 * onServiceConnected to replay. The state returns to STATE_LOGIN_WAITING before the branch. On
	 * success the boot request is sent. On any other result the activity finishes with the child's
	 * result code and its "errorDetail" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		CompanionUtilLogUtil.debug(TAG, "onActivityResult requestCode[" + requestCode + "],resultCode[" + resultCode + "]");
		if (sessionService == null) {
			pendingResult = new ActivityResult(requestCode, resultCode, data);
			return;
		}
		pendingResult = null;
		switch (requestCode) {
			case REQUEST_COMPANIONUTIL_PINCODE:
			case REQUEST_COMPANIONUTIL_PASS_CODE:
				state = STATE_LOGIN_WAITING;
				if (resultCode == Activity.RESULT_OK) {
					refreshServerData();
					sendBootRequest();
				} else {
					Bundle bundle = data.getExtras();
					int errCode = bundle.getInt("errorDetail");
					finishWithResult(resultCode, errCode);
				}
			break;

			default:
				CompanionUtilLogUtil.error(TAG, "onActivityResult default");
				break;
		}
	}

	public void onButtonCancelClick(View view) {
		finishWithCode(Activity.RESULT_CANCELED);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CompanionUtilLogUtil.debug(TAG, "onConfigurationChanged");
	}

	/**
	 * requestWindowFeature has to come before setContentView, which runs inside initViews. Binding
	 * with BIND_AUTO_CREATE creates the service if needed; the rest of the flow starts in
	 * onServiceConnected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupStatusBar();
		Intent intent = getIntent();
		startMode = intent.getIntExtra("start_mode", START_MODE_NORMAL);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent serviceBindIntent = new Intent(CompanionUtilConnectingActivity.this, CompanionUtilSessionService.class);
		bindService(serviceBindIntent, serviceConnection, BIND_AUTO_CREATE);

		initViews();
	}

	/**
	 * Stops the service session and unregisters the callback before unbinding. It then removes
	 * every handler message and dismisses all three dialogs, so nothing runs or stays on screen
	 * after destruction.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (progressView != null) {
			progressView.hideProgress();
		}
		if (sessionService != null) {
			sessionService.request(SERVICE_COMMAND_STOP, null);
			sessionService.unregisterCallback(this);
			sessionService = null;
		}
		unbindService(serviceConnection);
		handler.removeMessages(MESSAGE_RESULT_LOGIN_COMMAND);
		handler.removeMessages(MESSAGE_RESULT_BOOT_COMMAND);
		handler.removeMessages(MESSAGE_CHANGE_ACTIVITY);
		handler.removeMessages(MESSAGE_TIMEOUT_CONNECT);
		handler.removeMessages(MESSAGE_TIMEOUT_BOOT);
		handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_START);
		handler.removeMessages(MESSAGE_TIMEOUT_LOGIN_COMPLETE);
		handler.removeMessages(MESSAGE_UPDATE_SERVER_DATA);
		handler.removeMessages(MESSAGE_UPDATE_SERVER_DATA_STATUS);
		dismissConnectDialog();
		dismissFailureDialog();
		dismissSuspendConfirmDialog();
    }

	/**
	 * The progress animation runs only while the activity is visible; onStop stops it again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (progressView != null) {
			progressView.startAnimations();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (progressView != null) {
			progressView.stopAnimations();
		}
	}

	/**
	 * Registers the callback before reading the server data. Missing server data finishes the
	 * activity with ERROR_SESSION_FAILED. Otherwise the title IDs are loaded first, then either
	 * the stored child result is replayed or the start mode selects connecting or booting.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			CompanionUtilLogUtil.debug(TAG, "onServiceConnected");
			CompanionUtilSessionService.SessionServiceBinder binder = (CompanionUtilSessionService.SessionServiceBinder) service;
			sessionService = binder.getService();
			if (sessionService == null) {
				CompanionUtilLogUtil.error(TAG, "getService() is failed");
				return;
			}
			sessionService.registerCallback(CompanionUtilConnectingActivity.this);
			serverData = sessionService.getServerData();
			if (serverData != null) {
				CompanionUtilLogUtil.verbose(TAG, "guid = " + serverData.getGuid());
				CompanionUtilLogUtil.verbose(TAG, "addr = " + serverData.getAddress());
				CompanionUtilLogUtil.verbose(TAG, "name = " + serverData.getName());
				CompanionUtilLogUtil.verbose(TAG, "port = " + serverData.getPort());
				CompanionUtilLogUtil.verbose(TAG, "status = " + serverData.getStatus());
				String[] appTitleIdsStrings = sessionService.request(SERVICE_COMMAND_GET_TITLE_IDS, null);
				CompanionUtilStringArray appTitleIdsStringArray = new CompanionUtilStringArray(appTitleIdsStrings);
				appTitleIds = appTitleIdsStringArray.getList();

				if (pendingResult != null) {
					onActivityResult(pendingResult.requestCode, pendingResult.resultCode,
							pendingResult.data);
					return;
				}

				if (startMode == START_MODE_NORMAL) {
					startConnecting();
				} else {
					sendBootRequest();
				}
			} else {
				CompanionUtilLogUtil.error(TAG, "fail to get ServerData");
				finishWithResult(RESULT_ERROR, ERROR_SESSION_FAILED);
			}
		}

		// Only drops the service reference; the paths that use sessionService afterwards do not
		// all check it for null.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			CompanionUtilLogUtil.debug(TAG, "onServiceDisconnected");
			if (sessionService != null) {
				sessionService.unregisterCallback(CompanionUtilConnectingActivity.this);
				sessionService = null;
			}
		}
	};
}
