/*
 * Collects a four-digit passcode through four single-character fields, submits it through a bound
 * session service, and returns a result code plus an "errorDetail" extra to the caller. Nothing
 * can be entered until the service connects and supplies server data; that moves the activity into
 * input waiting. The fourth digit triggers submission, the processing layout with its progress
 * view, and a 60-second timeout message. Service callbacks, timeouts and layout rebuilds all pass
 * through one weakly-referencing handler, and the state field decides which late events are acted
 * on or ignored. Every exit path goes through finishWithResult or the overridden finish, which set
 * the finished state first so the service request is sent at most once.
 */
package com.ralverio.companionutil;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Passcode Input Activity.
 *
 * Show a progress bar during the processing of Passcode.
 * <br/><br/>
 * Superclass:
 *     - CompanionUtilBaseActivity
 * <br/><br/>
 * Implementation of ICompanionUtilSessionServiceCallback interface.
 *
 */
public class CompanionUtilPassCodeActivity
    extends CompanionUtilBaseActivity
    implements ICompanionUtilSessionServiceCallback {

    private static final String TAG = "CompanionUtilPassCodeActivity";

    /** Define the size of Passcode. */
    private static final int MAX_NUM_PASSCODE = 4;

    /**
     * Only set while the processing layout is shown; switchLayout and the result or finished
     * states drop it back to null.
     */
    protected CompanionUtilProgressHorizontalView progressView; //!< The progress view.
    /**
     * Null until onServiceConnected, and null again after disconnect or destroy; the handler drops
     * every message while it is null.
     */
    private ICompanionUtilSessionService sessionService; //!< The interface of CompanionUtilSessionService class.
    private EditText passcodeEditText1;
    private EditText passcodeEditText2;
    private EditText passcodeEditText3;
    private EditText passcodeEditText4;
    private TextView instructionView;
    private TextView warningView;
    /**
     * Holds the encoded form from CompanionUtilResult.encodeErrorCode, not the raw code, and is
     * what the error dialog returns on close.
     */
    private int lastErrorCode; //!< Error code of Login Server access result.
    private AlertDialog errorDialog;
    /** Input Passcode. */
    char[] passcodeChars = new char[MAX_NUM_PASSCODE];
    /** Flag of the warning display. */
    boolean showWarning = false;

    /** Server data. */
    private CompanionUtilServerData serverData = null;

    /**
     * Stays at FLOW_STATE_NONE until the service connects, so checkAndSubmitPasscode rejects input
     * until then.
     */
    private int state = FLOW_STATE_NONE; //!< Startup flow state.
    /**
     * Created on the thread that builds the activity, so callbacks forwarded through it run there
     * rather than on the calling thread.
     */
    private final MyHandler handler = new MyHandler(this);
    /**
     * Read later by the runnable posted in onWindowFocusChanged, so a focus loss arriving before
     * it runs keeps the keyboard hidden.
     */
    private boolean hasWindowFocus = false;
    /**
     * Decides, in handleLoginResult, whether a failure finishes at once (true) or first shows the
     * error dialog (false).
     */
    private boolean isRetryAllowed = false;

    /** State of Passcode Input Activity flow. */
    private static final int FLOW_STATE_NONE = -1;                                     //!< State : None.
    /** State of Passcode input waiting. */
    private static final int FLOW_STATE_PASSCODE_INPUT_WAITING = 0;                   //!< Waiting for Passcode input.
    /** State of Passcode processing. */
    private static final int FLOW_STATE_PASSCODE_PROCESSING = 1;                      //!< Processing of the Passcode information.
    /** State of Passcode results. */
    private static final int FLOW_STATE_RESULT = 2;                                   //!< Login result.
    /** State of Passcode finished. */
    private static final int FLOW_STATE_FINISHED = 3;                                  //!< Finished.

    /**
     * A thread-safe Handler class.
     *
     */
    private static class MyHandler extends Handler {

        /** Reference to its class. */
        private final WeakReference<CompanionUtilPassCodeActivity> activityRef;

        /**
         * Set the reference to its class.
         * @param theActivity   The reference to the Passcode Input Activity.
         */
        public MyHandler(CompanionUtilPassCodeActivity theActivity) {
            // A weak reference lets the activity be collected while delayed messages, such as the
            // 60-second timeout, are still queued.
            this.activityRef = new WeakReference<>(theActivity);
        }

        /**
         * Dispatches the internal message codes: 1 carries a login result, 2 is the timeout, 3 is
         * a cancel event, and 4 is a layout rebuild carrying its target state.
         */
        @Override
        public void handleMessage(Message msg) {

            CompanionUtilLogUtil.info(TAG,
                                      "what[" + msg.what + "]");

            final CompanionUtilPassCodeActivity activity = activityRef.get();

            // Messages that arrive after the activity is gone or closing are dropped, so no state
            // change or dialog follows a finish.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (activity.sessionService == null) {
                return;
            }

            switch (msg.what) {
            case 1:
                activity.handleLoginResult(msg.obj);
                break;
            case 2:
                activity.handleTimeout();
                break;
            case 3:
                activity.handleCancel();
                break;

            case 4:
                int newState = (Integer)msg.obj;
                // The rebuild only runs if the state still matches the one queued; if the flow
                // moved on, for example to processing, the stale rebuild is skipped.
                if (activity.state == newState) {
                    activity.setState(newState);
                }
                break;
            default:
                break;
            }
        }
    }

    /** Text watcher for a Passcode entry field. */
    private class PasscodeTextWatcher implements TextWatcher {
        /**
         * One-based field number; it selects the asterisk view by name suffix and slot index minus
         * one in passcodeChars.
         */
        int index;
        EditText currentEditText;
        EditText nextEditText;
        /**
         * Set just before this watcher writes "*" into its own field, so the nested
         * afterTextChanged for that write is ignored instead of recording '*'.
         */
        boolean skipNextChange = false;

        /**
         * The  constructor of PasscodeTextWatcher class.
         *
         * @param _index Index of the Passcode number entry field.
         * @param _currentEditText The reference to currently focused EditText.
         * @param _nextEditText The reference to the next EditText.
         */
        public PasscodeTextWatcher(int _index, EditText _currentEditText, EditText _nextEditText) {
            index = _index;
            currentEditText = _currentEditText;
            nextEditText = _nextEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nop
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // nop
        }

        /**
         * Records the typed character into the shared passcodeChars slot, masks the field with
         * "*", shows its asterisk image and moves focus on; an emptied field clears the slot to
         * '\0' and hides the asterisk.
         */
        @Override
        public void afterTextChanged(Editable s) {

            CompanionUtilLogUtil.debug(TAG,
                                       "afterTextChanged:" + s.length());

            if (skipNextChange) {
                skipNextChange = false;
                return;
            }

            // Any edit clears the wrong-passcode warning and brings back the instruction text.
            hideWarning();

            // Index 3, for example, looks up the view id named with suffix "3" at runtime.
            String identifierName = "com_ralverio_companionutil_id_passcode_asterisk" + index;

            int resId = getResources().getIdentifier(identifierName, "id", getPackageName());
            ImageView iv = (ImageView)findViewById(resId);
            if (0 == s.length()) {
                passcodeChars[index - 1] = '\0';
                iv.setVisibility(View.INVISIBLE);
            } else {
                passcodeChars[index - 1] = s.charAt(0);

                skipNextChange = true;
                currentEditText.setText("*");
                iv.setVisibility(View.VISIBLE);

                // set cursor to last
                currentEditText.setSelection(1);

                if (nextEditText != null) {
                    nextEditText.requestFocus();
                }

                // Runs after every filled field, but only submits once all four slots hold digits.
                checkAndSubmitPasscode();
            }
        }
    }

    /** OnKey listener of Passcode Input Activity. */
    private static class PasscodeOnKeyListener implements View.OnKeyListener {

        EditText currentEditText;
        EditText previousEditText;

        /**
         * The  constructor of PasscodeOnKeyListener class.
         *
         * @param _currentEditText The reference to currently focused EditText.
         * @param _previousEditText The reference to the previous EditText.
         */
        public PasscodeOnKeyListener(EditText _currentEditText, EditText _previousEditText) {
            currentEditText = _currentEditText;
            previousEditText = _previousEditText;
        }

        /**
         * On delete key release in a focused field, clears the previous field and moves focus
         * back; the cleared field's watcher then empties its slot. Left and right arrow keys are
         * consumed so the cursor cannot move inside a field.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // if this entry field has focus, move focus to previous entry field and set BLANK
                    if (currentEditText.isFocused()) {
                        if (previousEditText != null) {
                            previousEditText.setText("");
                            previousEditText.requestFocus();
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // do nothing
                return true;
            default:
                break;
            }

            // Returning false lets the EditText still process the key itself.
            return false;
        }
    }

    /** OnServiceConnectionListener of Passcode Input Activity. */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        // Registers this activity for service callbacks and loads server data; only when that data
        // exists does the flow enter input waiting, which builds the input layout.
        @Override
        public void onServiceConnected(ComponentName cn, IBinder ibinder) {

            CompanionUtilLogUtil.debug(TAG,
                                       "onServiceConnected");

            sessionService = ((CompanionUtilSessionService.SessionServiceBinder)ibinder).getService();

            if (sessionService == null) {
                CompanionUtilLogUtil.error(TAG,
                                           "getService() is failed");
                return;
            }

            sessionService.registerCallback(CompanionUtilPassCodeActivity.this);

            serverData = sessionService.getServerData();

            if (serverData == null) {
                CompanionUtilLogUtil.error(TAG,
                                           "fail to get ServerData");
                // Without server data the activity closes with result 3 and this fixed detail
                // value, before any layout is set.
                finishWithResult(3,
                                 -2131228415);
                // exit
                return;
            }

            setState (FLOW_STATE_PASSCODE_INPUT_WAITING);
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) {

            CompanionUtilLogUtil.debug(TAG,
                                       "onServiceDisconnected");

            // Clearing the reference makes the handler ignore any messages still queued for the
            // lost service.
            if (sessionService != null) {
                sessionService.unregisterCallback(CompanionUtilPassCodeActivity.this);
                sessionService = null;
            }
        }
    };

    /**
     * Finish the Passcode Input Activity with returning the result to the caller.
     *
     * @param result    Result code.
     * @param errorDetail Detail information of the result.
     */
    private void finishWithResult(int result,
                                  int errorDetail) {

        // The finished-state check makes repeated calls from the back key, toolbar, dialog or
        // handler harmless after the first one.
        if (state != FLOW_STATE_FINISHED) {
            CompanionUtilLogUtil.info(TAG,
                                      "finishResult");

            // Setting the finished state before finish() keeps the overridden finish from sending
            // the same service request a second time.
            setState(FLOW_STATE_FINISHED);

            // stop all transactions
            if (result != RESULT_OK && sessionService != null) {
                // Sent only for non-OK results; a successful finish leaves the session alone.
                sessionService.request(5,
                                              null);
            }

            Intent resultIntent = new Intent();

            Bundle resultParam = new Bundle();
            resultParam.putInt("errorDetail", errorDetail);
            resultIntent.putExtras(resultParam);

            setResult(result, resultIntent);

            finish(); // finish activity
        }
    }

    /**
     * Service callback; result 0 is forwarded as message 1 with its payload, result 8 as message
     * 3, and any other value is dropped.
     */
    @Override
    public void onEvent(int result, Object option) {

        CompanionUtilLogUtil.info(TAG,
                                  "onResultReady recv[" + result + "]");

        Message msg;

        switch (result) {
        case 0:
            msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = option;
            handler.sendMessage(msg);
            break;
        case 8:
            msg = handler.obtainMessage();
            msg.what = 3;
            msg.obj = option;
            handler.sendMessage(msg);
            break;
        default:
            break;
        }
    }

    // handle hard-key event (e.g. BACK key)
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back is handled on key down and consumed, so the activity closes with RESULT_CANCELED
        // through finishWithResult rather than the default back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
            event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // click back button

            finishWithResultCode(RESULT_CANCELED);

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Covers finishes that bypass finishWithResult: if the state is not yet finished it marks it
     * so and sends service request 5, then closes.
     */
    @Override
    public void finish() {

        if (state != FLOW_STATE_FINISHED) {

            setState(FLOW_STATE_FINISHED);

            if (sessionService != null) {
                sessionService.request(5,
                                              null);
            }
        }

        super.finish();
    }

    // called when click on the close button
    /** A Method for responding to the pressing of Close Button. */
    public void onButtonCancelClick(View v) {

        CompanionUtilLogUtil.debug(TAG,
                                   "onButtonCancelClick");

        // finish current activity
        finishWithResultCode(RESULT_CANCELED);
    }

    /** A Method for responding to a click on the Passcode area. */
    public void onClickPasscodeArea (View v) {

        CompanionUtilLogUtil.debug(TAG,
                                   "onClickPasscodeArea");

        /// show keyboard
        showKeyboard();
    }

    /**
     * Only the input layout is rebuilt after a configuration change; the removeMessages call keeps
     * at most one rebuild queued.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);

        if (state == FLOW_STATE_PASSCODE_INPUT_WAITING) {
            // rebuild the Passcode input layout

            Message msg = handler.obtainMessage();
            msg.what = 4;
            msg.obj = FLOW_STATE_PASSCODE_INPUT_WAITING;

            handler.removeMessages(4);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setupFullscreenDialogStatusBar();

        // Only the low four bits of the type are used: 0x10 gives 0 and allows retry, while 0x13
        // gives 3 and does not.
        int userFlow = CompanionUtilStoreApplicationInfo.getInstance().getType() & 0xf;

        if (userFlow == 0) {
            isRetryAllowed = true;

        } else {
            isRetryAllowed = false;
        }

        // bind SessionService
        bindService(new Intent(this, CompanionUtilSessionService.class),
                    serviceConnection,
                    Context.BIND_AUTO_CREATE);
    }

    /**
     * Unregistering, unbinding and removing all four message codes keep queued timeouts or results
     * from touching the destroyed activity.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (progressView != null) {
            progressView.hideProgress();
        }

        if (sessionService != null) {
            sessionService.unregisterCallback(this);
            sessionService = null;
        }
        unbindService(serviceConnection);

        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (state == FLOW_STATE_PASSCODE_INPUT_WAITING) {
            // hide keyboard when pause Activity
            hideKeyboard();
        }

        // Timeout handling
        if (isFinishing()) {
            // remove notify for timeout when this activity end
            handler.removeMessages(2);
        }
    }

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

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

       hasWindowFocus = hasFocus;

       Handler h = new Handler();
       // Posting the runnable defers the keyboard request until after the current focus event is
       // handled, and it rechecks focus and state at that time.
       h.sendMessage(Message.obtain(h, new Runnable() {
           @Override
           public void run() {
               // show keyboard once the posted message is handled
               if (hasWindowFocus && state == FLOW_STATE_PASSCODE_INPUT_WAITING) {
                   showKeyboard();
               }
           }
       }));
    }

    /**
     * Finish the Passcode input Activity with the given result code and no error detail.
     */
    private void finishWithResultCode(final int result) {

        finishWithResult(result, 0);
    }

    //////////////////////////////////////////////////////////////////////////////
    // internal method
    //////////////////////////////////////////////////////////////////////////////

    /**
     * Set the current state of Passcode Input Activity.
     *
     * @param newState The new state of Passcode Input Activity.
     */
    private void setState(final int newState) {

        // Applies the entry work for each state: input waiting rebuilds the input layout and
        // restores typed digits, processing shows the progress layout, and result or finished stop
        // the progress view. Any unknown value is forced to finished.
        int beforeState = state;
        // The state is assigned before the layout work, so watchers fired while restoring digits
        // already see input waiting.
        state = newState;

        switch (state) {
        case FLOW_STATE_PASSCODE_INPUT_WAITING:

            // reset passcode view
            switchLayout(state);

            Toolbar toolbar = (Toolbar) findViewById(getIdResId("com_ralverio_companionutil_toolbar"));
            if (null != toolbar) {
                setSupportActionBar(toolbar);
                toolbar.setTitle(serverData.getName());
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonCancelClick(null);
                    }
                });
            }

            // reset passcode EditText
            passcodeEditText1 = (EditText)findViewById(getIdResId("com_ralverio_companionutil_id_passcode_edit_text1"));
            passcodeEditText2 = (EditText)findViewById(getIdResId("com_ralverio_companionutil_id_passcode_edit_text2"));
            passcodeEditText3 = (EditText)findViewById(getIdResId("com_ralverio_companionutil_id_passcode_edit_text3"));
            passcodeEditText4 = (EditText)findViewById(getIdResId("com_ralverio_companionutil_id_passcode_edit_text4"));

            instructionView = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_passcode_instruction"));
            warningView = (TextView)findViewById(getIdResId("com_ralverio_companionutil_id_passcode_warning"));

            passcodeEditText1.addTextChangedListener(new PasscodeTextWatcher(1, passcodeEditText1, passcodeEditText2));
            passcodeEditText2.addTextChangedListener(new PasscodeTextWatcher(2, passcodeEditText2, passcodeEditText3));
            passcodeEditText3.addTextChangedListener(new PasscodeTextWatcher(3, passcodeEditText3, passcodeEditText4));
            passcodeEditText4.addTextChangedListener(new PasscodeTextWatcher(4, passcodeEditText4, null));

            passcodeEditText1.setOnKeyListener(new PasscodeOnKeyListener(passcodeEditText1, null));
            passcodeEditText2.setOnKeyListener(new PasscodeOnKeyListener(passcodeEditText2, passcodeEditText1));
            passcodeEditText3.setOnKeyListener(new PasscodeOnKeyListener(passcodeEditText3, passcodeEditText2));
            passcodeEditText4.setOnKeyListener(new PasscodeOnKeyListener(passcodeEditText4, passcodeEditText3));

            if (showWarning) {
                instructionView.setVisibility(View.GONE);
                warningView.setVisibility(View.VISIBLE);
            } else {
                instructionView.setVisibility(View.VISIBLE);
                warningView.setVisibility(View.GONE);
            }

            // Restoring a digit goes through its watcher, which masks it, advances focus and may
            // submit once all four are present. After resetPasscodeWithWarning the slots are
            // empty, so nothing is restored and the warning stays visible.
            passcodeEditText1.requestFocus();
            if (passcodeChars[0] != '\0') {
                passcodeEditText1.setText(String.valueOf(passcodeChars[0]));
            }
            if (passcodeChars[1] != '\0') {
                passcodeEditText2.setText(String.valueOf(passcodeChars[1]));
            }
            if (passcodeChars[2] != '\0') {
                passcodeEditText3.setText(String.valueOf(passcodeChars[2]));
            }
            if (passcodeChars[3] != '\0') {
                passcodeEditText4.setText(String.valueOf(passcodeChars[3]));
            }

            showKeyboard();

            break;

        case FLOW_STATE_PASSCODE_PROCESSING:

            hideKeyboard();

            switchLayout(state);

            Toolbar toolbar1 = (Toolbar) findViewById(getIdResId("com_ralverio_companionutil_toolbar"));

            if (null != toolbar1) {
                setSupportActionBar(toolbar1);
                toolbar1.setTitle(serverData.getName());
                toolbar1.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonCancelClick(null);
                    }
                });
            }

            if (progressView != null) {
                progressView.resetImages();
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimations();
            }

            break;

        case FLOW_STATE_RESULT:
        case FLOW_STATE_FINISHED:

            // stop progress
            if (progressView != null) {
                progressView.hideProgress();
                progressView = null;
            }

            // The keyboard only needs hiding when leaving input waiting; the processing state
            // hides it on entry.
            if (beforeState == FLOW_STATE_PASSCODE_INPUT_WAITING) {
                hideKeyboard();
            }
            break;

        default:
            this.state = FLOW_STATE_FINISHED;
            break;
        }
    }

    /**
     * Clears all four slots and rebuilds the input layout with the warning shown; the error code
     * is not used.
     */
    private void resetPasscodeWithWarning(int errorCode) {
        showWarning = true;
        passcodeChars = new char[MAX_NUM_PASSCODE];
        setState(FLOW_STATE_PASSCODE_INPUT_WAITING);
    }

    private void hideWarning() {
        if (showWarning) {
            showWarning = false;
            instructionView.setVisibility(View.VISIBLE);
            warningView.setVisibility(View.GONE);
        }
    }

    /**
     * The null check allows only one dialog; entering the result state first stops the progress
     * view. Both the OK button and dialog cancel close the activity with result 3 and the encoded
     * code.
     */
    private void showErrorDialog(final int errorcode) {

        if (errorDialog == null) {// check not showing.
            setState(FLOW_STATE_RESULT);

            String errorText = CompanionUtilLogUtilErrorString.getErrorMessage(this, errorcode);

            lastErrorCode = CompanionUtilResult.encodeErrorCode(errorcode);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);

            builder.setMessage(errorText);
            builder.setPositiveButton(getResources().getString(getStringId("com_ralverio_companionutil_msg_ok")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                        errorDialog = null;
                    }

                    finishWithResult(3, lastErrorCode);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                        errorDialog = null;
                    }

                    finishWithResult(3, lastErrorCode);
                }
            });
            // If the activity is already finishing, no dialog is shown and errorDialog stays null.
            if (!isFinishing()) {
                errorDialog = builder.show();
            }
        }
    }

    private void showKeyboard() {

        // Returns quietly before the first input layout has been built, for example on early focus
        // or pause events.
        if (passcodeEditText1 == null || passcodeEditText2 == null
                || passcodeEditText3 == null || passcodeEditText4 == null) {
            return;
        }

        EditText targetEditText;

        if (passcodeEditText1.isFocused()) {
            targetEditText = passcodeEditText1;
        } else if (passcodeEditText2.isFocused()) {
            targetEditText = passcodeEditText2;
        } else if (passcodeEditText3.isFocused()) {
            targetEditText = passcodeEditText3;
        } else if (passcodeEditText4.isFocused()) {
            targetEditText = passcodeEditText4;
        } else {
            // With no field focused, the first field receives the keyboard.
            targetEditText = passcodeEditText1;
        }

        InputMethodManager inputManager =
                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(targetEditText,
                InputMethodManager.SHOW_FORCED);
    }

    /**
     * Same field lookup as showKeyboard; only the window token is needed, so any field in the
     * layout would do.
     */
    private void hideKeyboard() {

        if (passcodeEditText1 == null || passcodeEditText2 == null
                || passcodeEditText3 == null || passcodeEditText4 == null) {
            return;
        }

        EditText targetEditText;

        if (passcodeEditText1.isFocused()) {
            targetEditText = passcodeEditText1;
        } else if (passcodeEditText2.isFocused()) {
            targetEditText = passcodeEditText2;
        } else if (passcodeEditText3.isFocused()) {
            targetEditText = passcodeEditText3;
        } else if (passcodeEditText4.isFocused()) {
            targetEditText = passcodeEditText4;
        } else {
            targetEditText = passcodeEditText1;
        }

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(targetEditText.getWindowToken(), 0);
    }

    /**
     * The passcode string arrives as the access token parameter; it is stored with an empty
     * refresh token before service request 20, and a timeout message is scheduled 60000 ms later.
     */
    private void submitPasscode(String accessToken) {

        setState(FLOW_STATE_PASSCODE_PROCESSING);

        CompanionUtilStoreAccount accountStore = CompanionUtilStoreAccount.getInstance();
        accountStore.setRefreshToken("");
        accountStore.setAccessToken(accessToken);

        sessionService.request(20,
                                      null);

        handler.sendMessageDelayed(handler.obtainMessage(2), 60000L); // 60sec

    }

    private void checkAndSubmitPasscode() {

        // Blocks a second submission while processing, and any input before the service connects.
        if (state != FLOW_STATE_PASSCODE_INPUT_WAITING) {
            return;
        }

        String passcode = new String(passcodeChars);
        if (isValidPasscode(passcode)) {
            submitPasscode(passcode);
        }
    }

    private boolean isValidPasscode(String passcode) {

        if (passcode == null) {
            return false;
        }

        // Empty slots hold '\0', which fails the digit pattern, so {'1','2','\0','4'} is rejected
        // while "1204" passes both the pattern and the length of four.
        if (passcode.matches("^[\\u0030-\\u0039]+$") && (MAX_NUM_PASSCODE == passcode.length())) {
            return true;
        }

        return false;
    }

    /**
     * A code of 0 closes with RESULT_OK, 24 returns to input with the warning, and any other code
     * ends in a failure finish or the error dialog. Each path removes the pending timeout.
     */
    private void handleLoginResult(Object result) {

        CompanionUtilPacketLoginResult res = (CompanionUtilPacketLoginResult) result;

        int errorcode = res.getResult();

        // Once finished, every result is ignored; outside processing only the 2051 value injected
        // by timeout and cancel is acted upon.
        if (state == FLOW_STATE_FINISHED) {
            // ignore
        } else if ((state != FLOW_STATE_PASSCODE_PROCESSING) && (errorcode != 2051)) {
            // ignore
        } else if (errorcode == 0) {
            // success
            handler.removeMessages(2);

            finishWithResultCode(RESULT_OK);
        } else if (errorcode == 24) {
            handler.removeMessages(2);

            resetPasscodeWithWarning(errorcode);
        } else {
            handler.removeMessages(2);

            // Example: code 7 with retry allowed finishes with result 3 and its encoded form;
            // without retry the same code opens the error dialog.
            if (isRetryAllowed) {
                lastErrorCode = CompanionUtilResult.encodeErrorCode(errorcode);
                finishWithResult(3, lastErrorCode);
            } else {
                showErrorDialog(errorcode);
            }
        }

    }

    /**
     * Feeds a 2051 result into handleLoginResult, which takes the general failure branch even
     * outside the processing state.
     */
    private void handleTimeout() {
        int _errorcode = 2051;
        CompanionUtilPacketLoginResult res = new CompanionUtilPacketLoginResult(_errorcode, 0);
        handleLoginResult(res);
    }

    /**
     * Same path as the timeout: the service's cancel event becomes a 2051 result.
     */
    private void handleCancel() {
        int _errorcode = 2051;
        CompanionUtilPacketLoginResult res = new CompanionUtilPacketLoginResult(_errorcode, 0);
        handleLoginResult(res);
    }

    //////////////////////////////////////////////////////////////////////////////
    // Layout Management
    //////////////////////////////////////////////////////////////////////////////


    protected void switchLayout(int nextState) {

        // Only the input and processing states change the content view; any other state leaves the
        // current layout as it is.
        CompanionUtilProgressHorizontalView tmpProgressbar = null;

        switch (nextState) {
        case FLOW_STATE_PASSCODE_INPUT_WAITING:
            setContentView(getLayoutId("companionutil_layout_activity_passcode_input"));
            // The input layout has no progress view, so any existing one is hidden and released.
            if (progressView == null) {
                return;
            }

            progressView.hideProgress();
            progressView = null;

            break;

        case FLOW_STATE_PASSCODE_PROCESSING:
            setContentView(getLayoutId("companionutil_layout_activity_passcode_processing"));

            tmpProgressbar = (CompanionUtilProgressHorizontalView)findViewById(getIdResId("com_ralverio_companionutil_id_login_processing_loading_image"));

            // Publishing the view here lets setState reset and start it right after the layout
            // switch.
            progressView = tmpProgressbar;
            break;
        default:
            return;
        }
    }

}
