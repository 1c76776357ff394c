/*
 * Runs the sign-in flow for a calling activity and returns a CompanionUtilSigninData result.
 * onCreate binds the session service; once it connects, the activity checks runtime permissions,
 * then starts either an OAuth sign-in or a sign-in as another user through the shared OAuth
 * client, and the answer comes back in signinCallback. A token whose scope matches the saved scope
 * goes to AccountLoadTask, which fetches the account in the background; if the account agrees with
 * any stored one, the task saves token, scope and account and finishes with RESULT_OK. Failures
 * record errorCode and show a dialog whose closing finishes the activity or restarts as another
 * user, while a handler spins a loading image between onStart and onStop.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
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

/**
 * Sign-in activity.<br>
 * Drives the sign-in process.<br>
 * Internal class.<br>
 */
public class CompanionUtilSigninActivity extends CompanionUtilBaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, ICompanionUtilSessionServiceCallback {


    private static final String TAG = CompanionUtilSigninActivity.class.getSimpleName();

    /**
     * Request code given to requestPermissions and matched again in onRequestPermissionsResult;
     * any other code reaching that method is ignored.
     */
    private static final int PERMISSION_REQUEST_CODE_FOR_SIGNIN = 100;


    /**
     * Drives the loading animation: message 1 calls rotateLoadingImage, which posts the next
     * message 1, so a single message keeps the loop going. The weak reference lets a pending
     * message outlive the activity without holding it in memory.
     */
    private static class MyHandler extends Handler {
        
        private final WeakReference<CompanionUtilSigninActivity> activityRef;
        
        private MyHandler(CompanionUtilSigninActivity context) {
            activityRef = new WeakReference<>(context);
        }
        
        @Override
        public void handleMessage(Message msg) {


            CompanionUtilSigninActivity activity = activityRef.get();


            // The reference is null once the activity has been collected, and a finishing activity
            // is skipped too; in both cases no new message is posted, so the animation loop ends
            // here.
            if(activity == null) {
                return;
            }

            if(activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 1 :
                    activity.rotateLoadingImage();
                    break;
            }
        }
    }


    /**
     * Records which phase is running. It picks the server error conversion in mapErrorCode and the
     * detail error in getErrorStringId, and it decides whether releaseSession cancels the OAuth
     * client. UNKNOWN lasts until the first sign-in starts.
     */
    private enum Mode {
        UNKNOWN,
        OAUTH,
        LOGIN,
    }


    /**
     * Fetches the account for a new token off the main thread. doInBackground fills oAuthToken,
     * needsLogin and the activity's errorCode, and onPostExecute reads them on the main thread
     * after it returns.
     */
    private class AccountLoadTask extends AsyncTask<CompanionUtilOAuthToken, Void, CompanionUtilAccount> {


        private final String logTag = AccountLoadTask.class.getSimpleName();


        private CompanionUtilOAuthToken oAuthToken;
        private boolean needsLogin;


        @Override
        protected CompanionUtilAccount doInBackground(CompanionUtilOAuthToken... params) {
            CompanionUtilLogUtil.info(logTag, "doInBackground");
            CompanionUtilAccount account = null;


            try {

                // Reset on every run so that a flag left by an earlier failure does not carry
                // over.
                needsLogin = false;

                oAuthToken = params[0];

                // Fetch the user information
                account = accountClient.fetchAccount(oAuthToken.accessToken);
            }
            catch (UnknownHostException e) {
                // Network failures get fixed error codes and leave needsLogin false, so the error
                // dialog finishes the activity instead of restarting the sign-in.
                CompanionUtilLogUtil.warning(logTag, e.getClass() + " : " + e.getMessage());
                setErrorCode(-2131228665);
            } catch (SocketException e) {
                CompanionUtilLogUtil.warning(logTag, e.getClass() + " : " + e.getMessage());
                setErrorCode(-2131228666);
            } catch (SocketTimeoutException e) {
                CompanionUtilLogUtil.warning(logTag, e.getClass() + " : " + e.getMessage());
                setErrorCode(-2131228668);
            } catch (CompanionUtilHttpResponseLoginException e) {
                CompanionUtilLogUtil.warning(logTag, e.getClass() + " : " + e.getMessage());
                // Server rejections set needsLogin and pass the HTTP status and server error code
                // through mapErrorCode, which uses the plain conversion here because
                // startLoginTask set LOGIN mode.
                needsLogin = true;
                mapErrorCode(e.getStatusCode(), e.getErrorCode());
            } catch (CompanionUtilHttpResponseException e) {
                CompanionUtilLogUtil.warning(logTag, e.getClass() + " : " + e.getMessage());
                needsLogin = true;
                mapErrorCode(e.getStatusCode(), e.getErrorCode());
            } catch (IOException e) {
                CompanionUtilLogUtil.warning(logTag, e.getClass() + " : " + e.getMessage());
                // Catches any other IOException not matched above. In every catch the account
                // stays null, which onPostExecute treats as failure.
                setErrorCode(-2131228415);
            }


            return account;
        }


        @Override
        protected void onCancelled() {
            CompanionUtilLogUtil.info(logTag, "onCancelled");
        }
        
        @Override
        protected void onPostExecute(CompanionUtilAccount account) {


            CompanionUtilLogUtil.info(logTag, "onPostExecute" + ":" + account);


            if (account == null) {
                // The restart as another user happens only when a user is already signed in and
                // the server rejected the token. A network failure, or a first sign-in, gives
                // false, so closing the dialog finishes with result 3.
                boolean needsLogin = CompanionUtilManager.isSignedIn(getApplicationContext()) && this.needsLogin;
                showErrorMessage(needsLogin);
                return;
            }


            CompanionUtilStoreToken storeToken = CompanionUtilStoreToken.getInstance();
            CompanionUtilStoreAccount storeAccount = CompanionUtilStoreAccount.getInstance();


            // A stored user exists and the signed-in user differs from it
            if (storeAccount.getAccountName() != null) {
                // A fetched account whose name differs from the stored one never overwrites it;
                // instead the stores are cleared and sign-in restarts as another user. When no
                // name is stored, the fetched account is accepted.
                if (!storeAccount.getAccountName().equals(account.accountName)) {
                    startSigninAsAnotherUser();
                    return;
                }
            }


            // Token, scope and account are saved only after the name check passes, so a mismatch
            // leaves the stores alone until startSigninAsAnotherUser clears them.
            storeToken.setToken(oAuthToken);
            CompanionUtilOAuthClient.saveScope(getApplicationContext(), oAuthToken.scope);
            storeAccount.setAccount(account);
            // On success both detailError and the error code are 0, and the result code also
            // becomes the error field of SigninData.
            finishWithResult(Activity.RESULT_OK, 0, 0);
        }
        
    }


    /**
     * Kept so that releaseSession can cancel a running load; startLoginTask replaces it each time.
     */
    private AccountLoadTask accountLoadTask;
    private final MyHandler handler = new MyHandler(this);
    /**
     * Non-null while an error dialog is showing. showErrorDialog shows nothing new while it is
     * set, so the first error message wins.
     */
    private AlertDialog alertDialog;
    /**
     * Decoded once, on the first animation frame, and reused for every later frame.
     */
    private Bitmap loadingBitmap;
    private Mode mode = Mode.UNKNOWN;
    /**
     * Copied from the intent in onCreate. The value 262 sends startSignin down the another-user
     * path, and startSigninAsAnotherUser itself sets it to 262, so a later startSignin repeats
     * that path.
     */
    private int requestCode = 0;
    /**
     * Last error recorded by any step. It is shown in hex in the error dialog and returned as
     * psnError when the dialog closes, and each new failure overwrites it.
     */
    private int errorCode = 0;
    /**
     * Grows by 12 degrees each frame and is never reset, so after onStop and onStart the spin
     * resumes from its last angle.
     */
    private float rotationAngle = 0;

    private CompanionUtilOAuthClient oAuthClient;
    private CompanionUtilAccountClient accountClient;
    private ICompanionUtilSessionService sessionService;
    /**
     * True only when bindService succeeded, so releaseSession unbinds only a connection that was
     * actually bound.
     */
    private boolean serviceBound = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {

            CompanionUtilLogUtil.debug(TAG, "onServiceConnected");

            sessionService = ((CompanionUtilSessionService.SessionServiceBinder)service).getService();

            // If no service comes back, sign-in never starts and the activity stays on the loading
            // screen until it is cancelled.
            if (sessionService == null) {
                CompanionUtilLogUtil.error(TAG, "getService() is failed");
                return;
            }

            sessionService.registerCallback(CompanionUtilSigninActivity.this);

            // This is the only place sign-in begins, and it runs after the callback is registered,
            // so the service is connected when startSigninAsAnotherUser needs it.
            checkPermissionsAndSignin();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            CompanionUtilLogUtil.debug(TAG, "onServiceDisconnected");

            if (sessionService != null) {
                sessionService.unregisterCallback(CompanionUtilSigninActivity.this);
                sessionService = null;
            }
        }
    };


    /**
     * Receives the account manager's answer to oAuthClient.signin or signinAsAnotherUser. The
     * checks run in a fixed order: cancel, UI needed, service gone, service unavailable,
     * recoverable error, failure, then success. Each earlier match returns before the later checks
     * are tried.
     */
    private final AccountManagerCallback<Bundle> signinCallback = new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {


            try {
                // A result that arrives after the activity began finishing is dropped, so no
                // second result and no dialog are produced.
                if (isFinishing()) {
                    return;
                }


                CompanionUtilNpAccountManagerResult res = new CompanionUtilNpAccountManagerResult();


                res.readResult(future);


                if (res.isCanceled()) {
                    finishWithResult(Activity.RESULT_CANCELED, 0, 0);
                    return;
                }


                // Runs before any of the branches so that every error dialog below shows the code
                // taken from this result.
                handleAccountResult(res);


                // An intent in the result means the user has to act, so the plain OAuth sign-in is
                // started, even when this answer came from the another-user flow.
                if (res.hasIntent()) {
                    CompanionUtilLogUtil.warning(TAG, "need to signin with UI");
                    startOAuthSignin();
                    return;
                }


                if (res.isHttpGone()) {
                    // Fixed messages replace the coded message here, and closing the dialog
                    // finishes the activity with result 3.
                    showErrorDialog(getResources()
                            .getString(getStringId("com_ralverio_companionutil_msg_error_psn_closed")),
                            false);
                    return;
                }


                if (res.isServiceUnavailable()) {
                    showErrorDialog(getResources()
                            .getString(getStringId("com_ralverio_companionutil_msg_error_psn_maintenance")),
                            false);
                    return;
                }


                if (res.isRecoverable()) {
                    // After a recoverable error, closing the dialog restarts the sign-in as
                    // another user.
                    showErrorMessage(true);
                    return;
                }


                if (res.isFailure()) {
                    // A failure leaves the if and skips the catch blocks, reaching the generic
                    // error dialog at the end of the method.
                    CompanionUtilLogUtil.warning(TAG, "signin failed:" + res.toString());
                } else {


                    CompanionUtilOAuthToken oAuthToken = new CompanionUtilOAuthToken();


                    oAuthToken.accessToken = res.getAccessToken();
                    oAuthToken.refreshToken = res.getIdToken();
                    oAuthToken.idToken = res.getIdToken();
                    oAuthToken.scope = res.getDigest();


                    // The digest returned by the account manager is compared with the saved scope.
                    // On a mismatch the token is discarded and sign-in restarts as another user,
                    // which also clears the saved scope.
                    if (CompanionUtilOAuthClient.matchesScope(getApplicationContext(), oAuthToken.scope)) {
                        startLoginTask(oAuthToken);
                    } else {
                        startSigninAsAnotherUser();
                    }


                    // Success returns here, so the error dialog below is reached only by failures
                    // and exceptions.
                    return;
                }


            } catch (AuthenticatorException e) {
                // Account-manager and I/O exceptions get fixed codes. Both end in the error
                // dialog, which finishes the activity with result 3.
                CompanionUtilLogUtil.error(TAG, e.getClass() + ":" + e.getMessage());
                setErrorCode(-2131227389);
            } catch (IOException e) {
                CompanionUtilLogUtil.error(TAG, e.getClass() + ":" + e.getMessage());
                setErrorCode(-2131227388);
            }


            showErrorMessage(false);


        }


    };


    /**
     * Receives exceptions the OAuth client raises while sign-in is running. The exception type
     * selects one of three fixed codes, and the dialog then finishes the activity instead of
     * restarting.
     */
    private final CompanionUtilSigninExceptionCallback exceptionCallback = new CompanionUtilSigninExceptionCallback() {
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
            showErrorMessage(false);
        }
    };


    /**
     * Sets the error code.<br>
     */
    private void setErrorCode(int errorCode){
        this.errorCode = errorCode;
    }


    /**
     * Maps a server error to the error code.<br>
     */
    private void mapErrorCode(int statusCode, int errorCode) {


        int mappedCode;


        // LOGIN mode, set by startLoginTask, uses the plain conversion; OAUTH and UNKNOWN use the
        // extended one. Both take the server error code first and the HTTP status second.
        switch (mode) {
            case LOGIN:
                mappedCode = CompanionUtilSceServerError.convertSceErrorCode(errorCode, statusCode);
                break;
            case OAUTH:
            default:
                mappedCode = CompanionUtilSceServerError.convertExtendedSceErrorCode(errorCode, statusCode);
                break;
        }


        this.errorCode = mappedCode;
    }


    /**
     * Returns the sign-in result to the calling activity and finishes.
     * @param resultCode result code
     * @param detailError detail error code
     * @param errorCode error code
     */
    private void finishWithResult(int resultCode, int detailError, int errorCode){


        CompanionUtilLogUtil.info(TAG, "finishResult");


        // The result code goes both to setResult and into the error field of SigninData. The codes
        // used are RESULT_OK (-1), RESULT_CANCELED (0), 3 after an error dialog, and 6 when
        // permissions are missing.
        Intent intent = new Intent();
        CompanionUtilSigninData signinData = new CompanionUtilSigninData();


        signinData.setError(resultCode);
        signinData.setDetailError(detailError);
        signinData.setPsnError(errorCode);


        // The caller reads the result under the key "SigninData"; CompanionUtilSigninData is
        // Serializable so it can travel in the intent.
        intent.putExtra("SigninData", signinData);


        setResult(resultCode, intent);
        finish();
    }


    /**
     * Takes the error code from the account manager result.
     * @param accountResult account manager result
     */
    private void handleAccountResult(CompanionUtilNpAccountManagerResult accountResult) {


        int errorCode = accountResult.getReasonCode();
        int statusCode = accountResult.getHttpStatusCode();
        int webapiErrorCode = accountResult.getVersaErrorCode();


        // A status of 0 means no HTTP status came back, so the account manager's reason code is
        // used as it is. Otherwise the status and the server error code go through mapErrorCode.
        if (0 == statusCode) {
            this.errorCode = errorCode;
            return;
        }


        mapErrorCode(statusCode, webapiErrorCode);
    }


    /**
     * Starts loading the account with the given token.<br>
     */
    private void startLoginTask(CompanionUtilOAuthToken oAuthToken){
        // The mode switches to LOGIN before the task runs, so a server error inside it uses the
        // plain conversion and closes with the LOGIN detail error.
        mode = Mode.LOGIN;
        accountLoadTask = new AccountLoadTask();
        accountLoadTask.execute(oAuthToken);
    }


    /**
     * Shows a one-button dialog unless one is already up. Pressing OK and cancelling behave the
     * same: both clear alertDialog, then either restart as another user or finish with result 3.
     * The detail and error codes are read when the dialog closes, not when it opens.
     */
    private void showErrorDialog(String message, final boolean startAnotherUser){
        if (alertDialog == null) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CompanionUtilSigninActivity.this, R.style.CompanionUtil_Theme_DialogAlert);

                alertBuilder.setMessage(message);
                alertBuilder.setPositiveButton(getResources().getString(getStringId("com_ralverio_companionutil_msg_ok")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Close Dialog
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                            alertDialog = null;
                        }
                        if (startAnotherUser) {
                            startSigninAsAnotherUser();
                        } else {
                            finishWithResult(3, getErrorStringId(), getErrorCode());
                        }
                    }
                });
            alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                    if (startAnotherUser) {
                        startSigninAsAnotherUser();
                    } else {
                        finishWithResult(3, getErrorStringId(), getErrorCode());
                    }
                }
            });
            // Nothing is shown on a finishing activity; alertDialog then stays null and this call
            // produces no result.
            if (!isFinishing()) {
                alertDialog = alertBuilder.show();
            }
        }
    }


    /**
     * Shows the error alert with the error code.<br>
     * @param startAnotherUser whether to sign in as another user afterwards
     */
    private void showErrorMessage(final boolean startAnotherUser) {


        final String msg = getResources().getString(
                getStringId("com_ralverio_companionutil_msg_error_occurred")) + "\n";


        // Example: an error code of 255 is formatted as "000000FF" and shown as "(C-000000FF)".
        // %08x prints a negative int as its eight-digit two's-complement hex form.
        showErrorDialog(msg + "(C-" + String.format(Locale.ENGLISH, "%08x", getErrorCode()).toUpperCase(Locale.ENGLISH) + ")", startAnotherUser);
    }


    /**
     * Rotates the loading image.<br>
     */
    private void rotateLoadingImage(){


        // The view is looked up on every frame. If it is missing, no frame is drawn, but the next
        // message is still posted.
        final ImageView imageLoading = (ImageView)findViewById(getIdResId("com_ralverio_companionutil_id_phone_loading_image_view"));


        if (imageLoading != null) {


            if (loadingBitmap == null) {
                int loadingDrawableResId = getDrawableId("companionutil_drawable_podracer_loading_blue");
                loadingBitmap = BitmapFactory.decodeResource(getResources(), loadingDrawableResId);
            }


            int w = loadingBitmap.getWidth();        // source width
            int h = loadingBitmap.getHeight();        // source height
            // The scales map the bitmap onto the view size; for example, a 100x100 bitmap in a
            // 200x150 view gives scaleX 2 and scaleY 1.5.
            float scaleX = (float) imageLoading.getWidth() / w; // scale X
            float scaleY = (float) imageLoading.getHeight() / h; // scale Y
            Matrix mat = new Matrix();


            // Rotation is applied around the bitmap centre in bitmap coordinates before scaling,
            // so the scaled image spins in place inside the view.
            mat.postRotate(rotationAngle, (float) w / 2, (float) h / 2);  // rotate around the center
            mat.postScale(scaleX, scaleY);


            // At 12 degrees every 40 ms, a full turn takes 30 frames, which is 1.2 seconds.
            rotationAngle += 12;


            // The MATRIX scale type is needed for setImageMatrix to take effect.
            imageLoading.setScaleType(ImageView.ScaleType.MATRIX);
            imageLoading.setImageMatrix(mat);
        }


        // Posted even when the view is missing. The loop ends only when onStop or onDestroy
        // removes message 1, or when the handler finds the activity finishing.
        handler.sendMessageDelayed(handler.obtainMessage(1), 40L);
    }


    /**
     * Detail error returned when an error dialog closes or permissions are missing. UNKNOWN and
     * OAUTH share one value, while LOGIN has its own.
     */
    private int getErrorStringId() {
        int errorStringId = -2131228159;


        switch(mode) {
            case OAUTH:
                errorStringId = -2131228159;
                break;
            case LOGIN:
                errorStringId = -2131227903;
                break;
            default:
                break;
        }


        return errorStringId;
    }


    private int getErrorCode() {
        return errorCode;
    }


    /**
     * Cancels the account load, dismisses any dialog, cancels the OAuth client in OAUTH mode and
     * unregisters from the service, then unbinds. These steps run only while sessionService is set
     * or serviceBound is true, and both are cleared, so the call from onDestroy after onPause does
     * nothing more.
     */
    private void releaseSession() {
        if (sessionService != null) {
            if (accountLoadTask != null) {
                accountLoadTask.cancel(true);
                accountLoadTask = null;
            }

            if (alertDialog != null) {
                alertDialog.dismiss();
                alertDialog = null;
            }

            if (mode == Mode.OAUTH) {
                oAuthClient.cancel();
            }

            sessionService.unregisterCallback(this);
            sessionService = null;
        }
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }


    private void startSignin() {


        try {


            // Only 262 takes the another-user path; the other accepted codes, 261, 263 and 264,
            // run a normal OAuth sign-in.
            switch(this.requestCode){
                // Sign in as another user
                case 262:
                    startSigninAsAnotherUser();
                    break;


                default:
                    startOAuthSignin();
                    break;
            }


        } catch (ActivityNotFoundException e) {
            // Thrown when starting the sign-in finds no activity to launch. The error code is set
            // to 0 and the dialog then finishes the activity with result 3.
            CompanionUtilLogUtil.error(TAG, "doSignin: No Activity");
            setErrorCode(0);
            showErrorMessage(false);
            return;
        }
    }


    /**
     * Starts the OAuth sign-in.
     */
    private void startOAuthSignin(){
        // The mode is set before the call, so errors and releaseSession during this sign-in are
        // handled as OAUTH.
        mode = Mode.OAUTH;
        oAuthClient.signin(CompanionUtilStoreInitialInfo.getInstance().getPrimaryId(), CompanionUtilStoreInitialInfo.getInstance().getScope(), signinCallback, exceptionCallback);
    }


    /**
     * Signs in as another user.
     */
    private void startSigninAsAnotherUser() {


        // Command 5 is sent only when the service is connected; the stores below are cleared
        // either way.
        if (sessionService != null) {
            CompanionUtilLogUtil.debug(TAG, "doSigninAsAnotherUserProcess SERVICE_COMMAND_FORCE_CLOSE");
            sessionService.request(5, null);
        }


        CompanionUtilStoreToken.getInstance().clearToken();
        CompanionUtilStoreAccount.getInstance().clear();
        CompanionUtilOAuthClient.clearScope(getApplicationContext());


        this.requestCode = 262;
        this.mode = Mode.OAUTH;


        this.oAuthClient.signinAsAnotherUser(CompanionUtilStoreInitialInfo.getInstance().getPrimaryId(), CompanionUtilStoreInitialInfo.getInstance().getScope(), signinCallback, exceptionCallback);


    }


    /**
     * Checks the permissions.<br>
     * Requests the missing ones where possible;
     * signs in only when all are granted.
     * Called when the service is connected.<br>
     */
    private void checkPermissionsAndSignin() {

        Set<String> permissions = oAuthClient.getRequiredPermissions(this);

        // When all permissions are granted, the client is prepared and sign-in starts. When some
        // are missing and the target SDK is Marshmallow or later, the user is asked and the flow
        // continues in onRequestPermissionsResult. Otherwise the activity cannot ask at runtime
        // and finishes with result 6.
        if (CompanionUtilRuntimePermissionUtils.checkSelfPermissions(this, permissions)) {

            this.oAuthClient.prepare(this);

            startSignin();

        } else if (CompanionUtilRuntimePermissionUtils.isTargetSdkMarshmallowOrLater(this)) {
            CompanionUtilRuntimePermissionUtils.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE_FOR_SIGNIN);
        } else {
            finishWithResult(6, getErrorStringId(), 0);
        }
    }


    /**
     * Callback for session service commands.
     * @param serviceCommand service command
     * @param data data attached to the command
     */
    @Override
    public void onEvent(int serviceCommand, Object data) {
        // Service events are only logged; none of them change the flow.
        CompanionUtilLogUtil.info(TAG, "onResultReady recv[" + serviceCommand + "]");
    }


    /**
     * Key dispatch event.<br>
     * @param event key event
     * @return false when the back key finishes the activity, otherwise super.dispatchKeyEvent
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        // Only the key-down of back is handled. Returning false without calling super keeps the
        // default back handling from running.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)){


            // Back key cancels the sign-in
            finishWithResult(Activity.RESULT_CANCELED, 0, 0);

            return false;
        }


        return super.dispatchKeyEvent(event);
    }


    /**
     * Cancel button click event.<br>
     * @param view clicked button
     */
    public void onButtonCancelClick(View view) {


        CompanionUtilLogUtil.debug(TAG, "onButtonCancelClick");


        finishWithResult(Activity.RESULT_CANCELED, 0, 0);
    }


    /**
     * Called when the activity is created.
     * @param savedInstanceState saved state
     **/
    @Override
    public void onCreate(Bundle savedInstanceState) {


        Intent intent;


        CompanionUtilLogUtil.verbose(TAG, "onCreate");


        super.onCreate(savedInstanceState);


        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        // The OAuth client is one shared instance; the account client is built from the config
        // token for this context.
        this.oAuthClient = CompanionUtilOAuthClient.INSTANCE;
        this.accountClient = new CompanionUtilAccountClient(new CompanionUtilNpConfig().getToken(this));


        intent = getIntent();


        // A missing request code defaults to 261, and any code outside 261 to 264 is replaced by
        // 261.
        int reqCode = intent.getIntExtra("request_code", 261);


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


        // Only a launch without intent data runs the sign-in. An intent with data finishes at once
        // with RESULT_CANCELED and a fixed detail code, before any service is bound.
        if (intent.getData() == null) {


            Intent serviceIntent = new Intent(CompanionUtilSigninActivity.this, CompanionUtilSessionService.class);
                // Sign-in continues in onServiceConnected; nothing else in this method starts it.
                serviceBound = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);


            setupStatusBar();


            setContentView(getLayoutId("companionutil_layout_activity_signin"));


            // Toolbar setup
            final Toolbar toolbar = (Toolbar) findViewById(getIdResId("com_ralverio_companionutil_toolbar"));


            if (toolbar != null) {
                setSupportActionBar(toolbar);


                // The navigation button works like the cancel button
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonCancelClick(null);
                    }
                });
            }
        } else {
            finishWithResult(Activity.RESULT_CANCELED, -2131228415, 0);
            return;
        }
    }


    /**
     * Called when the activity is destroyed.
     **/
    @Override
    protected void onDestroy() {


        CompanionUtilLogUtil.verbose(TAG, "onDestroy");


        super.onDestroy();
        // The animation stops before the session is released, so no frame runs on the destroyed
        // activity.
        handler.removeMessages(1);


        releaseSession();
    }


    /**
     * Called when the activity is paused.
     * Releases the session only when the activity is finishing.
     **/
    @Override
    protected void onPause() {


        CompanionUtilLogUtil.verbose(TAG, "onPause");


        super.onPause();


        // Releasing early when finishing unbinds the service and cancels work before onDestroy,
        // where the second call finds nothing left to do.
        if(this.isFinishing() == true) {
            this.releaseSession();
        }
    }


    /**
     * Result of the permission request.
     * @param requestCode The request code passed in requestPermissions
     * @param permissions The requested permissions.
     * @param grantResults The grant results for the corresponding permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        boolean isPermissionGranted = CompanionUtilRuntimePermissionUtils.verifyPermissions(grantResults);

        // Only the sign-in request code continues the flow; shouldRequest is used only in the log.
        boolean shouldRequest = CompanionUtilRuntimePermissionUtils.shouldRequestPermissions(this, permissions);


        CompanionUtilLogUtil.info(TAG, "onRequestPermissionsResult["+requestCode+"]" + "[" + isPermissionGranted + "]" + "[" + shouldRequest + "]");


        switch (requestCode) {


            case PERMISSION_REQUEST_CODE_FOR_SIGNIN: {


                // Any denied permission finishes the activity with result 6. Granting them takes
                // the same path as when the permissions were already held.
                if (isPermissionGranted) {
                    this.oAuthClient.prepare(this);
                    startSignin();
                } else {
                    finishWithResult(6, getErrorStringId(), 0);
                }


                break;
            }


            default:


                break;
        }
    }


    /**
     * Start event.<br>
     */
    @Override
    protected void onStart() {


        CompanionUtilLogUtil.verbose(TAG, "onStart");


        super.onStart();


        // The old message is removed before a new one is posted, so repeated onStart calls do not
        // run two loops at double speed.
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 40L);
    }


    /**
     * Stop event.<br>
     */
    @Override
    protected void onStop() {


        CompanionUtilLogUtil.verbose(TAG, "onStop");


        super.onStop();


        // Without this, the loop would keep posting frames while the activity is not visible.
        handler.removeMessages(1);
    }


}
