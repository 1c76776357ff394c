/*
 * Runs sign-in authorization behind a translucent screen with a spinning loading image. onCreate
 * binds the session service, and its connection callback checks runtime permissions before asking
 * the shared OAuth client to authorize, with authCallback and exceptionCallback receiving the
 * outcome. That outcome either ends the activity with a result Intent, hands over to the
 * interactive authorize activity, retries as another user, or shows an error dialog whose
 * dismissal finishes with a coded error. The fields mode, errorCode and alertDialog are shared by
 * these callbacks, and unbindSessionService tears down the dialog, any running authorization and
 * the service link.
 */
package com.ralverio.companionutil;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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

import com.ralverio.companionutil.web.CompanionUtilNpAccountManagerResult;
import com.ralverio.companionutil.web.CompanionUtilOAuthClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Set;

/**
 * This Activity does authorize with showing transparent view
 */
public class CompanionUtilAuthorizeTransparentActivity extends CompanionUtilBaseLegacyActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback,
        ICompanionUtilSessionServiceCallback {
    private static final String logTag = "CompanionUtilAuthorizeTransparentActivity";

    /**
     * Drives the loading animation with delayed messages of what 1; it is started in onStart and
     * cleared in onStop and onDestroy.
     */
    private final MyHandler handler = new MyHandler(this);

    private CompanionUtilOAuthClient oauthClient;
    /**
     * Set to AUTH once an authorize call has been issued, so that unbindSessionService knows to
     * cancel the OAuth client.
     */
    private Mode mode = Mode.UNKNOWN;
    /**
     * Holds the one error dialog that may be open; showErrorDialog does nothing while this is
     * non-null.
     */
    private AlertDialog alertDialog;
    /**
     * Normalized in onCreate to 265, 266 or 267; the value 266 makes doAuthorize take the
     * another-user path.
     */
    private int requestCode = 0;
    /**
     * Shown in hex in the error dialog and returned as the detail code when that dialog finishes
     * the activity.
     */
    private int errorCode = 0;
    /**
     * Advanced by 12 degrees on each 40 ms tick, so the image makes one full turn every 30 ticks,
     * about 1.2 seconds.
     */
    private float rotationAngle = 0f;
    /**
     * True only when onCreate installed the transparent sign-in layout; otherwise the animation
     * loop stops on its first tick.
     */
    private boolean loadingVisible = false;
    /**
     * Decoded lazily on the first animation tick and reused on every later tick.
     */
    private Bitmap loadingBitmap;

    enum Mode {
        UNKNOWN,
        AUTH,
    }

    /**
     * Holds the activity only weakly, so queued animation messages do not keep a destroyed
     * activity in memory.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<CompanionUtilAuthorizeTransparentActivity> activityRef;

        private MyHandler(CompanionUtilAuthorizeTransparentActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CompanionUtilAuthorizeTransparentActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Drops ticks once finish() has been called, which ends the animation loop during
            // teardown.
            if (activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    activity.animateLoadingImage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Authorization starts from here rather than from onCreate, because it needs the bound session
     * service for callbacks and for the another-user command.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CompanionUtilLogUtil.debug(logTag, "onServiceConnected");
            CompanionUtilSessionService.SessionServiceBinder serviceBinder = (CompanionUtilSessionService.SessionServiceBinder)service;
            sessionService = serviceBinder.getService();
            if (sessionService == null) {
                CompanionUtilLogUtil.error(logTag, "getService() is failed");
            } else {
                sessionService.registerCallback(CompanionUtilAuthorizeTransparentActivity.this);
                // Permission checking, and through it authorization, begins only after a usable
                // service instance is available.
                checkPermissionsAndAuthorize();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CompanionUtilLogUtil.debug(logTag, "onServiceDisconnected");
            if (sessionService != null) {
                sessionService.unregisterCallback(CompanionUtilAuthorizeTransparentActivity.this);
                sessionService = null;
            }
        }
    };

    /**
     * Null until the service connects and again after disconnection or unbindSessionService.
     */
    private ICompanionUtilSessionService sessionService;
    /**
     * Records whether bindService succeeded, so unbindService is called only once and only for a
     * successful bind.
     */
    private boolean serviceBound = false;

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Combines the HTTP status and the server error code into the single code shown to the user.
     */
    private void setServerErrorCode(int httpCode, int versaCode) {
        this.errorCode = CompanionUtilSceServerError.convertExtendedSceErrorCode(versaCode, httpCode);
    }

    private void applyAccountResult(CompanionUtilNpAccountManagerResult result) {
        int resultErrorCode = result.getReasonCode();
        int httpCode = result.getHttpStatusCode();
        int versaCode = result.getVersaErrorCode();
        // A nonzero HTTP status means the server answered, so the server-derived code wins; with
        // status 0 the local reason code is kept.
        if (httpCode != 0) {
            setServerErrorCode(httpCode, versaCode);
        } else {
            setErrorCode(resultErrorCode);
        }
    }

    /**
     * Checks the account result in a fixed order: cancellation, need for interactive login, server
     * closed, maintenance, recoverable error, then success; anything else falls through to the
     * coded error dialog.
     */
    private final AccountManagerCallback<Bundle> authCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                // The activity may already be finishing because of back, cancel or teardown, so a
                // late result is ignored.
                if (isFinishing()) {
                    return;
                }

                // Result object
                CompanionUtilNpAccountManagerResult result = new CompanionUtilNpAccountManagerResult();
                result.readResult(future);

                if (result.isCanceled()) { // canceled
                    finishWithResult(null, Activity.RESULT_CANCELED, 0, 0);
                    return;
                }

                // Sets errorCode before the branches below so that any error dialog they show
                // carries the code from this result.
                applyAccountResult(result);
                if (result.hasIntent()) { // No token. We need to login.
                    CompanionUtilLogUtil.warning(logTag, "need to authorize with UI");
                    // A returned Intent means no token is cached, so the interactive authorize
                    // activity takes over and this one finishes.
                    restartWithAuthorizeActivity();
                    return;
                }

                if (result.isHttpGone()) {
                    showErrorDialog(getResources().getString(getStringId("com_ralverio_companionutil_msg_error_psn_closed")), false);
                    return;
                }

                if (result.isServiceUnavailable()) {
                    showErrorDialog(getResources().getString(getStringId("com_ralverio_companionutil_msg_error_psn_maintenance")), false);
                    return;
                }

                // Recoverable errors open the coded dialog with reAuthorize true, so dismissing it
                // retries as another user instead of finishing.
                if (result.isRecoverable()) {
                    showErrorWithCode(true);
                    return;
                }

                if (!result.isFailure()) {
                    // Authorize Success, we got a token.
                    String userToken = result.getAuthToken();
                    if (userToken != null && !userToken.isEmpty()) {
                        // A token whose scope digest does not match the stored scope is not
                        // returned; the flow restarts as another user, which also clears the
                        // stored scope.
                        if (CompanionUtilOAuthClient.matchesScope(getApplicationContext(), result.getDigest())) {
                            finishWithResult(userToken, Activity.RESULT_OK, 0, 0);
                        } else {
                            doAuthorizeAsAnotherUser();
                        }
                        return;
                    }

                    // A success without a token is treated as an error and falls through to the
                    // warning and the coded dialog.
                    setErrorCode(-2131228415);
                }

                // we got an error.
                CompanionUtilLogUtil.warning(logTag, "authorize failed:" + result.toString());
            } catch (AuthenticatorException e) {
                CompanionUtilLogUtil.error(logTag, e.getClass() + ":" + e.getMessage());
                setErrorCode(-2131227389);
            } catch (IOException e) {
                CompanionUtilLogUtil.error(logTag, e.getClass() + ":" + e.getMessage());
                setErrorCode(-2131227388);
            }

            // Reached for failure results, for a success with an empty token, and after either
            // caught exception, each having set errorCode first.
            showErrorWithCode(false);
        }
    };

    /**
     * Maps exceptions thrown while starting authorization to three fixed error codes: a missing
     * package, a security refusal, or any other exception.
     */
    private final CompanionUtilAuthorizeExceptionCallback exceptionCallback = new CompanionUtilAuthorizeExceptionCallback() {
        @Override
        public void onException(Exception e) {
            int errorCode;
            if (e instanceof PackageManager.NameNotFoundException) {
                errorCode = -2131227391;
            } else if (e instanceof SecurityException) {
                errorCode = -2131227390;
            } else {
                errorCode = -2131227387;
            }
            setErrorCode(errorCode);
            showErrorWithCode(false);
        }
    };

    /**
     * Packs the outcome into a CompanionUtilAuthorizationCodeData extra, sets the activity result
     * with the same code, and finishes.
     */
    private void finishWithResult(String authCode, int resultCode, int errorCode, int detailCode) {
        CompanionUtilLogUtil.info(logTag, "finishResult");
        Intent intent = new Intent();
        CompanionUtilAuthorizationCodeData authorizationCodeData = new CompanionUtilAuthorizationCodeData();
        authorizationCodeData.setAuthCode(authCode);
        authorizationCodeData.setResultCode(resultCode);
        authorizationCodeData.setErrorCode(errorCode);
        authorizationCodeData.setDetailCode(detailCode);
        // Callers read the outcome from this extra key, so it must stay in step with the reading
        // side.
        intent.putExtra("AuthorizationCodeData", authorizationCodeData);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Both the OK button and cancelling the dialog run the same path: clear the dialog field, then
     * either retry as another user or finish with result code 3.
     */
    private void showErrorDialog(String message, final boolean reAuthorize) {
        // A second error arriving while a dialog is open is dropped, so only the first message is
        // shown.
        if (alertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(getStringId("com_ralverio_companionutil_msg_ok")),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }
                            if (reAuthorize) {
                                doAuthorizeAsAnotherUser();
                            } else {
                                // Finishes with result code 3, the mode's default error code as
                                // the error and the stored errorCode as the detail.
                                finishWithResult(null, 3, getDefaultErrorCode(), getErrorCode());
                            }
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    if (reAuthorize) {
                        doAuthorizeAsAnotherUser();
                    } else {
                        finishWithResult(null, 3, getDefaultErrorCode(), getErrorCode());
                    }
                }
            });

            // Showing a dialog on a finishing activity would fail, so it is skipped; alertDialog
            // then stays null.
            if (!isFinishing()) {
                alertDialog = builder.show();
            }
        }
    }

    /**
     * Builds the generic error text plus the code in parentheses, then shows it through
     * showErrorDialog.
     */
    private void showErrorWithCode(boolean reAuthorize) {
        String errorMessage;
        errorMessage = getResources().getString(getStringId("com_ralverio_companionutil_msg_error_occurred")) + "\n";

        errorMessage += "(C-";
        // The code is printed as eight uppercase hex digits of its 32-bit pattern, so 0 gives
        // C-00000000 and -1 gives C-FFFFFFFF.
        errorMessage += String.format(Locale.ENGLISH,"%08x", getErrorCode()).toUpperCase(Locale.ENGLISH);
        errorMessage += ")";
        showErrorDialog(errorMessage, reAuthorize);
    }

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT hands this activity's pending result to the started activity,
     * so its result reaches the original caller once this one finishes.
     */
    private void startAuthorizeActivity(int requestCode) {
        Intent intent = new Intent(this, CompanionUtilAuthorizeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("request_code", requestCode);
        startActivity(intent);
    }

    /**
     * The back key finishes with a canceled result.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key down by finishing as cancelled; all other keys go to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finishWithResult(null, Activity.RESULT_CANCELED, 0, 0);
                    return false;
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onEvent(int resultCode, Object object) {
        // Session service events are only logged here; they do not affect the authorization flow.
        CompanionUtilLogUtil.info(logTag, "onResultReady recv[" + resultCode + "]");
    }

    public void onButtonCancelClick(View v) {
        CompanionUtilLogUtil.debug(logTag, "onButtonCancelClick");
        finishWithResult(null, Activity.RESULT_CANCELED, 0, 0);
    }

    /**
     * Normalizes the request code, then either finishes at once when the Intent carries data, or
     * binds the session service and sets up the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CompanionUtilLogUtil.verbose(logTag, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        oauthClient = CompanionUtilOAuthClient.INSTANCE;
        // Request Code
        int requestCode = getIntent().getIntExtra("request_code", 265);
        // Unknown codes fall back to 265, so an extra of 999 behaves like a plain authorize
        // request.
        switch (requestCode) {
            case 265:
            case 266:
            case 267:
                this.requestCode = requestCode;
                break;
            default:
                this.requestCode = 265;
                break;
        }

        // An Intent with a data URI is refused with a cancelled result, and no service is bound.
        if (getIntent().getData() == null) {
            Intent intent = new Intent(this, CompanionUtilSessionService.class);
            serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);

            int type = getIntent().getIntExtra("type", 0);
            boolean useStatusBarColor = getIntent().getBooleanExtra("hasStatusBarColor", false);
            if (useStatusBarColor) {
                setupStatusBar();
            }
            // Only type 0 gets the sign-in layout and the loading spinner; other types run with no
            // content view.
            if (type == 0) {
                loadingVisible = true;
                setContentView(getLayoutId("companionutil_layout_activity_signin_transparent"));
            }
        } else {
            finishWithResult(null, Activity.RESULT_CANCELED, -2131228415, 0);
        }
    }

    @Override
    protected void onDestroy() {
        CompanionUtilLogUtil.verbose(logTag, "onDestroy");
        super.onDestroy();
        // Stops pending animation ticks before unbinding so that none run after destruction.
        handler.removeMessages(1);
        unbindSessionService();
    }

    @Override
    protected void onPause() {
        CompanionUtilLogUtil.verbose(logTag, "onPause");
        super.onPause();
        // Unbinds early when finishing; the later call from onDestroy then does nothing because
        // both guards are already cleared.
        if (isFinishing()) {
            unbindSessionService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are computed and logged for every request code, but only request 100 from
        // checkPermissionsAndAuthorize is acted on.
        boolean grantedResults = CompanionUtilRuntimePermissionUtils.verifyPermissions(grantResults);
        boolean shouldRequest = CompanionUtilRuntimePermissionUtils.shouldRequestPermissions(this, permissions);
        CompanionUtilLogUtil.info(logTag, "onRequestPermissionsResult[" + requestCode + "][" + grantedResults + "][" + shouldRequest + "]");
        switch(requestCode) {
            case 100:
                if (grantedResults) {
                    oauthClient.prepare(this);
                    doAuthorize();
                } else {
                    // Denied permissions end the activity with result code 6 and the default error
                    // code.
                    finishWithResult(null, 6, getDefaultErrorCode(), 0);
                }
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        CompanionUtilLogUtil.verbose(logTag, "onStart");
        super.onStart();
        handler.removeMessages(1);
        // Schedules the first animation tick 40 ms after becoming visible; removing pending ticks
        // first avoids running two loops after a restart.
        handler.sendMessageDelayed(handler.obtainMessage(1), 40L);
    }

    @Override
    protected void onStop() {
        CompanionUtilLogUtil.verbose(logTag, "onStop");
        super.onStop();
        handler.removeMessages(1);
    }

    /**
     * Redraws the loading image rotated by the current angle, scaled to fill the view, then
     * schedules the next tick 40 ms later.
     */
    private void animateLoadingImage() {
        // Returns without rescheduling, so when no spinner layout was set the loop ends after one
        // tick.
        if (!loadingVisible) {
            return;
        }

        ImageView imageView = (ImageView) findViewById(getIdResId("com_ralverio_companionutil_id_phone_loading_image_view"));
        if (imageView != null) {
            if (loadingBitmap == null) {
                loadingBitmap = BitmapFactory.decodeResource(getResources(), getDrawableId("companionutil_drawable_podracer_loading_blue"));
            }
            int w = loadingBitmap.getWidth();
            int h = loadingBitmap.getHeight();

            float targetW = imageView.getWidth();
            float targetH = imageView.getHeight();

            Matrix mat = new Matrix();
            // The bitmap is rotated about its own centre and then stretched to the view size; a
            // 100x100 bitmap in a 200x200 view is scaled by 2 on both axes.
            mat.postRotate(rotationAngle, (float) w / 2, (float) h / 2);
            mat.postScale(targetW / w, targetH / h);

            rotationAngle += 12f;

            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(mat);
        }

        // Reschedules even when the view is missing, so the loop continues until onStop, onDestroy
        // or finishing stops it.
        handler.sendMessageDelayed(handler.obtainMessage(1), 40L);
    }

    /**
     * Returns the same constant for every mode.
     */
    private int getDefaultErrorCode() {
        switch(mode) {
            case UNKNOWN:
                return -2131227647;
            default:
                return -2131227647;
        }
    }

    private int getErrorCode() {
        return errorCode;
    }

    /**
     * Dismisses any dialog, cancels an authorization in progress, drops the callback registration,
     * then unbinds; both parts are guarded so repeated calls are harmless.
     */
    private void unbindSessionService() {
        if (sessionService != null) {
            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            // Only an issued authorize call is cancelled; restartWithAuthorizeActivity resets mode
            // to UNKNOWN so handing over to the interactive activity does not cancel it.
            if (mode == Mode.AUTH) {
                oauthClient.cancel();
            }
            sessionService.unregisterCallback(this);
            sessionService = null;
        }
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    /**
     * Chooses the authorization path from requestCode; 266 forces the another-user flow and every
     * other code uses the normal flow.
     */
    private void doAuthorize() {
        try {
            if (requestCode == 266) {
                doAuthorizeAsAnotherUser();
            } else {
                doAuthorizeInProcess();
            }
        } catch (android.content.ActivityNotFoundException e) {
            CompanionUtilLogUtil.error(logTag, "doAuthorize: No Activity");
            setErrorCode(0);
            showErrorWithCode(false);
        }
    }

    /**
     * Resets mode so the teardown that follows does not cancel the client, then launches the
     * interactive activity with code 265 and finishes.
     */
    private void restartWithAuthorizeActivity() {
        this.mode = Mode.UNKNOWN;
        this.startAuthorizeActivity(265);
        finish();
    }

    /**
     * Sends request 5 to the session service when connected, then clears the stored token, account
     * and scope before starting a fresh authorization.
     */
    private void doAuthorizeAsAnotherUser() {
        if (sessionService != null) {
            CompanionUtilLogUtil.debug(logTag, "doAuthorizeAsAnotherUserProcess SERVICE_COMMAND_FORCE_CLOSE");
            sessionService.request(5, null);
        }
        // Setting 266 keeps any later doAuthorize call on this path as well.
        requestCode = 266;
        CompanionUtilStoreToken.getInstance().clearToken();
        CompanionUtilStoreAccount.getInstance().clear();
        CompanionUtilOAuthClient.clearScope(getApplicationContext());
        // Marked AUTH before the call so an unbind during the request cancels it.
        mode = Mode.AUTH;
        oauthClient.authorizeAsAnotherUser(CompanionUtilStoreInitialInfo.getInstance().getAuthInfo(), authCallback, exceptionCallback);
    }

    /**
     * Authorizes with the stored initial auth info; the outcome arrives through authCallback or
     * exceptionCallback.
     */
    private void doAuthorizeInProcess() {
        mode = Mode.AUTH;
        oauthClient.authorize(CompanionUtilStoreInitialInfo.getInstance().getAuthInfo(), authCallback, exceptionCallback);
    }

    /**
     * Authorizes directly when every required permission is granted; otherwise it asks for them on
     * a runtime-permission target, or finishes with result code 6 on an older target.
     */
    private void checkPermissionsAndAuthorize() {
        Set<String> permissions = oauthClient.getRequiredPermissions(this);
        boolean hasPermission = CompanionUtilRuntimePermissionUtils.checkSelfPermissions(this, permissions);
        if (hasPermission) {
            oauthClient.prepare(this);
            doAuthorize();
        } else if (CompanionUtilRuntimePermissionUtils.isTargetSdkMarshmallowOrLater(this)) {
            // The answer comes back through onRequestPermissionsResult with request code 100.
            CompanionUtilRuntimePermissionUtils.requestPermissions(this, permissions, 100);
        } else {
            finishWithResult(null, 6, getDefaultErrorCode(), 0);
        }
    }
}
