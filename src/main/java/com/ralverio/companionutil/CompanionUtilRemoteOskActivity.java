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
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * On-screen keyboard Activity.

 * <p> This is the activity to show OSK on COMP App.
 */
public class CompanionUtilRemoteOskActivity extends CompanionUtilBaseActivity
        implements ICompanionUtilSessionServiceCallback {

    /**
     * Log TAG.
     */
    private static final String logTag = CompanionUtilRemoteOskActivity.class
            .getSimpleName();

    /**
     * CompanionUtilSessionService.
     */
    private ICompanionUtilSessionService sessionService = null;

    // control
    private AlertDialog disconnectDialog;

    // View
    private TextInputLayout inputLayout;
    private TextView infoText;
    /**
     * EditText.
     */
    private EditText editText;

    /**
     * OK button.
     */
    private Button doneButton;

    // Status
    private String pendingText = null;
    private String currentText = "";
    private boolean password = false;
    /**
     * multiLine.
     */
    protected boolean multiLine = false;
    private boolean capSentences = false;
    private boolean finishOnDisconnect = false;
    private int validationType = 0;
    private int imeAction = 0;
    private int cursorPos = 0;
    private int maxLength = 0;
    private boolean initialized = false;
    private boolean slideOut = false;
    private boolean inForeground = true;
    private boolean windowFocused = false;

    /**
     * Handler.
     */
    private OskHandler handler;

    /**
     * message type RETRY.
     */
    private static final int MSG_RETRY = 1;

    /**
     * message type STARTRESULT.
     */
    private static final int MSG_START_RESULT = 2;

    /**
     * message type CHANGERESULT.
     */
    private static final int MSG_CHANGE_RESULT = 3;

    /**
     * message type CONTROLRESULT.
     */
    private static final int MSG_CONTROL_RESULT = 4;

    /**
     * message type DISCONNECT.
     */
    private static final int MSG_DISCONNECT = 5;

    /**
     * message type ENTER_KEY.
     */
    private static final int MSG_ENTER_KEY = 6;

    /**
     * message type SESSION_STATE_CHANGED.
     */
    private static final int MSG_SESSION_STATE_CHANGED = 7;

    /**
     * This is TextWatcher class.
     */
    private class OskTextWatcher implements TextWatcher {
        /**
         * editIndex.
         */
        private int editIndex = 0;

        /**
         * editLen.
         */
        private int editLen = 0;

        /**
         * caretIndex.
         */
        private int caretIndex = 0;

        /**
         * preEditIndex.
         */
        private int preEditIndex = 0;

        /**
         * preEditLen.
         */
        private int preEditLen = 0;

        /**
         * This is used by Span.
         */
        private boolean hasSpan = false;

        /**
         * before hasSpan.
         */
        private boolean prevHasSpan = false;

        /**
         * Re-evaluates the done button and error state on every edit, then forwards the text to
         * the console only when it differs from the last known state. Nothing is sent before
         * initialized is true, because sendOskStrings checks that flag.
         */
        @Override
        public void afterTextChanged(final Editable s) {
            CompanionUtilLogUtil.debug(logTag, "afterTextChanged:" + s.toString());
            final boolean valid = isValidForType(multiLine, validationType, s.toString());
            // The done button needs both valid characters and a non-empty string, so an empty
            // valid field keeps it disabled.
            if (isSubmittable(multiLine, validationType, s.toString())
                    && initialized) {
                doneButton.setEnabled(true);

            } else {
                doneButton.setEnabled(false);
            }

            if (!valid
                    && initialized) {
                inputLayout.setError(getResources().getString(getStringId("com_ralverio_companionutil_msg_error_invalid_character")));
            } else {
                inputLayout.setErrorEnabled(false);
            }

            // hasSpan is recomputed from the current spans, and its previous value is kept so that
            // a change in composing state alone still counts as a change.
            prevHasSpan = hasSpan;
            hasSpan = false;

            Object[] spans = s.getSpans(0, s.length(), Object.class);

            if (spans != null) {
                for (Object span : spans) {

                    // A span with the SPAN_COMPOSING flag marks IME pre-edit text, such as an
                    // unconfirmed conversion.
                    if ((s.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
                        hasSpan = true;
                        break;
                    }
                }
            }

            boolean change = false;

            // While an edit is pending, a change means the text differs from the pending text or
            // the composing state flipped. Otherwise the text is compared against the last text
            // confirmed by the console.
            if (pendingText != null) {
                change = hasSpan != prevHasSpan
                        || !pendingText.equals(s.toString());
            } else {
                change = !currentText.equals(s.toString());
            }

            if (change) {
                // pendingText is updated even when the text is invalid, so the field keeps showing
                // what was typed, but invalid text is never transmitted.
                pendingText = s.toString();

                if (!valid) {
                    return;
                }

                // During composition the whole edited range is reported as a replacement and the
                // compose range is cleared. For example, start 3 and count 2 give a replace of
                // 3..5 with the caret at 5.
                if (hasSpan) {
                    preEditIndex = editIndex;
                    preEditLen = editLen;
                    editIndex = 0;
                    editLen = 0;
                    caretIndex = preEditIndex + preEditLen;
                    hasSpan = true;
                }

                CompanionUtilLogUtil.debug(logTag, "afterTextChanged preEditIndex["
                        + preEditIndex + "],preEditLen[" + preEditLen + "],caretIndex[" + caretIndex
                        + "],editIndex[" + editIndex + "],editLen[" + editLen + "],str[" + s + "]");

                // cursorPos is saved so that a later updateView, for example after a configuration
                // change, can restore the caret.
                cursorPos = caretIndex;

                // New input strings are transmitted to the console side.
                sendOskStrings(preEditIndex, preEditLen, caretIndex, editIndex, editLen, s.toString());
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
                final int after) {
            CompanionUtilLogUtil.debug(logTag, "beforeTextChanged start[" + start + "],count["
                    + count + "],after[" + after + "]");
            // Every edit starts from zeroed offsets, so values from an earlier edit never carry
            // over when onTextChanged does not run.
            preEditIndex = 0;
            preEditLen = 0;
            caretIndex = 0;
            editIndex = 0;
            editLen = 0;
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                final int count) {
            CompanionUtilLogUtil.debug(logTag, "onTextChanged start[" + start + "],before["
                    + before + "],count[" + count + "]");
            // Records the inserted range from this edit, and the caret sits just after it.
            // Inserting 2 chars at 4 gives editIndex 4, editLen 2 and caret 6.
            preEditIndex = 0;
            preEditLen = 0;
            editIndex = start;
            editLen = count;
            caretIndex = editIndex + editLen;
        }

    }

    /**
     * This is Input Filter class.
     */
    private class OskInputFilter implements InputFilter {
        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end,
                final Spanned dest, final int destStart,
                final int destEnd) {
            // In single-line mode a typed newline is dropped and turned into an enter-key action.
            // It is posted through the handler rather than called directly, so that the filter
            // returns before submit logic runs.
            if (!multiLine) {
                boolean isNewLine = false;
                if (source.toString().equals(getLineSeparator())) {
                    isNewLine = true;
                }
                if (source.toString().equals("\\u" + "000A")) {
                    isNewLine = true;
                }
                if (isNewLine) {
                    // Transmits enter key processing, and cancels new line key. 
                    final Message msg = handler.obtainMessage();
                    msg.what = MSG_ENTER_KEY;
                    msg.obj = null;
                    handler.sendMessage(msg);

                    return "";
                }
            }

            return source;
        }

    }

    /**
     * This is EditorAction class.
     */
    private class OskEditorAction implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(final TextView v, final int actionId,
                                      final KeyEvent event) {
            CompanionUtilLogUtil.debug(logTag, "onEditorAction:actionId = " + actionId + " event = "
                    + (event == null ? "null" : event));

            // Only hardware or IME key events carrying ENTER are handled here. Action-only
            // callbacks, where event is null, fall through and return false.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                CompanionUtilLogUtil.debug(logTag, "onEditorAction check");
                // Returning false in multi-line mode lets the EditText insert the newline itself.
                if (multiLine) {
                    return false;
                } else {
                    onEnterKey();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * This is Handler class.
     */
    private static class OskHandler extends Handler {

        /**
         * This is WeakReference variable for CompanionUtilRemoteOskActivity class.
         */
        private final WeakReference<CompanionUtilRemoteOskActivity> activityRef;

        /**
         * constructor.
         *
         * @param activity This is CompanionUtilRemoteOskActivity class object.
         */
        public OskHandler(
                final CompanionUtilRemoteOskActivity activity) {
            activityRef = new WeakReference<CompanionUtilRemoteOskActivity>(activity);
        }

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            final CompanionUtilRemoteOskActivity oskActivity = activityRef.get();

            if (oskActivity == null) {
                return;
            }

            // Messages that arrive after finish() are dropped, so they cannot touch views or send
            // packets.
            if (oskActivity.isFinishing()) {
                return;
            }

            CompanionUtilLogUtil.info(logTag, "handleMessage what[" + msg.what
                    + "]");

            switch (msg.what) {
                case MSG_RETRY:
                    oskActivity.retryStart(msg.obj);
                    break;

                case MSG_START_RESULT:
                    oskActivity.onStartResult(msg.obj);
                    break;

                case MSG_CHANGE_RESULT:
                    oskActivity.onChangeResult(msg.obj);
                    break;

                case MSG_CONTROL_RESULT:
                    oskActivity.onControlResult(msg.obj);
                    break;

                case MSG_DISCONNECT:
                    // Shows the dialog while visible or when no slide-out animation was requested.
                    // Only a backgrounded slide-out activity finishes immediately.
                    if (oskActivity.inForeground
                            || !oskActivity.slideOut) {
                        oskActivity.showDisconnectDialog();
                    } else {
                        oskActivity.finishWithDisconnect();
                    }
                    break;

                case MSG_ENTER_KEY:
                    oskActivity.onEnterKey();
                    break;

                case MSG_SESSION_STATE_CHANGED:
                    oskActivity.onSessionStateChanged(msg.obj);
                    break;

                default:
                    // Do nothing.
                    break;
            }
        }
    }

    /**
     * This is service connection.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            CompanionUtilLogUtil.debug(logTag, "onServiceConnected");

            // Assumes the binder comes from the in-process CompanionUtilSessionService, and the
            // cast fails otherwise.
            sessionService = ((CompanionUtilSessionService.SessionServiceBinder) service)
                    .getService();
            if (sessionService == null) {
                CompanionUtilLogUtil.error(logTag, "getService() is failed");
            } else {
                sessionService.registerCallback(CompanionUtilRemoteOskActivity.this);

                // Check connecting COMP App.
                String[] result = sessionService.request(0,
                        null);

                CompanionUtilStringArray strArray = new CompanionUtilStringArray(result);

                if (!strArray.isEmpty()) {
                    // Connecting.
                    requestStrings();
                } else {
                    // Disconnected.
                    showDisconnectDialog();
                }

                // The OSK is marked active even when disconnected, and onServiceDisconnected or
                // onDestroy clears it again.
                setOskActive(true);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            CompanionUtilLogUtil.debug(logTag, "onServiceDisconnected");

            if (sessionService != null) {
                setOskActive(false);
                sessionService.unregisterCallback(CompanionUtilRemoteOskActivity.this);
                sessionService = null;
            }
        }
    };

    /**
     * Confirm that EditText has only printable characters.
     *
     * @param multiLine True if EditText is multi line mode.
     * @param text a sting
     * @return True if all characters in the string is printable.
     */
    private static boolean isPrintableAscii(final boolean multiLine, final String text) {
        // Null is invalid, while the empty string counts as valid here. isSubmittable adds the
        // separate non-empty rule.
        if (text == null) {
            // Null.
            return false;
        }

        if (text.isEmpty()) {
            // Empty.
            return true;
        }

        String check = text;
        // Line breaks are removed first in multi-line mode, so that they do not fail the
        // printable-range check.
        if (multiLine) {
            // Remove LineSeparator and LF for check.
            check = check.replaceAll(getLineSeparator(), "");
            check = check.replaceAll("\\u" + "000A", "");
        }

        // Accepts only 0x20 to 0x7E. Tabs, non-ASCII letters and emoji all fail.
        if (check.matches("^[\\u0020-\\u007E]+$")) {
            // Range is space - ~.
            return true;
        }

        return false;
    }

    /**
     * Return if text isn't null
     * @param multiLine boolean for whether new line is acceptable
     * @param text check string
     * @return premetive boolean
     */
    private static boolean isNotNull(final boolean multiLine, final String text) {
        if (text != null) {
            return true;
        }
        return false;
    }

    /**
     * Confirm that EditText has only numeric.
     *
     * @param multiLine True if EditText is multi line mode.
     * @param text a sting
     * @return True if all characters in the string is numeric.
     */
    private static boolean isNumeric(final boolean multiLine, final String text) {
        if (text == null) {
            // Null.
            return false;
        }

        if (text.isEmpty()) {
            // Empty.
            return true;
        }

        String check = text;
        if (multiLine) {
            // Remove LineSeparator and LF for check.
            check = check.replaceAll(getLineSeparator(), "");
            check = check.replaceAll("\\u" + "000A", "");
        }

        // Accepts digits plus comma, hyphen and period, since 0x2C to 0x2E covers ",-.".
        if (check.matches("^[\\u0030-\\u0039\\u002C-\\u002E]+$")) {
            // Range is 0 - 9 and , - .
            return true;
        }

        return false;
    }

    /**
     * Return string line separator.
     *
     * @return String - Line separator
     */
    private static String getLineSeparator() {
        // Only a CRLF platform separator is kept. Every other value, including null, falls back to
        // "\n".
        String lineSeparator = System.getProperty("line.separator");
        if (lineSeparator != null) {
            if (lineSeparator.equals("\r\n")) {
                return "\r\n";
            }
        }
        return "\n";
    }

    /**
     * Confirm that EditText has valid characters
     *
     * @param multiLine True if EditText is multi line mode.
     * @param type the type of valid string
     * @param text a sting
     * @return True if all characters in the string are available by conditions.
     */
    private static boolean isValidForType(final boolean multiLine, int type, final String text) {
        boolean isValid = false;

        switch (type) {
            case 2:
            case 3:
                isValid = isNumeric(multiLine, text);
                break;

            case 1:
            case 4:
            case 5:
                isValid = isPrintableAscii(multiLine, text);
                break;

            default:
                isValid = isNotNull(multiLine, text);
                break;
        }

        return isValid;
    }

    /**
     * Confirm that EditText has valid characters and length is not zero
     *
     * @param multiLine True if EditText is multi line mode.
     * @param type the type of valid string
     * @param text a sting
     * @return True if all characters in the string are available by conditions.
     */
    private static boolean isSubmittable(final boolean multiLine, final int type, final String text) {
        // text is never null here when a validation type returned true, so the isEmpty call is
        // reached only after a non-null check passes.
        return isValidForType(multiLine, type, text) && !text.isEmpty();
    }

    /**
     * Display each type of Activity.
     */
    private void applyLayout() {
        int layout = 0;

        if (multiLine) {
            layout = getLayoutId("companionutil_layout_activity_remote_osk_multi_line");
        } else {
            layout = getLayoutId("companionutil_layout_activity_remote_osk_single_line");
        }

        setContentView(layout);
    }

    /**
     * Reset the state of this activity to be Uninitialized.
     */
    private void resetState() {
        // Reset parameters.
        initialized = false;
        password = false;
        multiLine = false;
        capSentences = false;
        validationType = 0;
        imeAction = 0;
        cursorPos = 0;
        maxLength = 0;
        pendingText = null;
        currentText = "";

        // Clear handler.
        handler.removeMessages(MSG_ENTER_KEY);

        // Update view.
        updateView();
        updateSoftInput();
    }

    /**
     *  On-screen keyboard status change.
     *
     * @param active True if on-screen keyboard is opened.
     */
    private void setOskActive(final boolean active) {
        final CompanionUtilStoreOskStatus oskStatus = CompanionUtilStoreOskStatus.getInstance();
        oskStatus.setActive(active);

        // The start/stop of the service is notified.
        if (sessionService != null) {
            // Action 30 notifies the service of the status already stored in
            // CompanionUtilStoreOskStatus.
            sessionService.request(30, null);
        }
    }

    /**
     * Request strings initialization.
     *
     * @return String array from console
     */
    @SuppressWarnings("deprecation")
	private String[] requestStrings() {
        String[] ret = null;

        // Initial registration request.
        if (sessionService != null) {
            ret = sessionService.request(
                    11,
                    null);
            // Any queued retry is cancelled before a new message is scheduled: a start left
            // unanswered is retried after 10 seconds.
            handler.removeMessages(MSG_RETRY);
            Message msgTimeout = handler
                    .obtainMessage(MSG_RETRY);
            handler.sendMessageDelayed(msgTimeout,
                    10000L);
        }

        return ret;
    }

    /**
     * Send OSK strings.
     *
     * @param prev_caret The previous caret position
     * @param replace_length The length of the replace string
     * @param caret The new caret position
     * @param compose_start The position of string which is edited
     * @param compose_length The length of string which is edited
     * @param text The string for transmission
     */
    private void sendOskStrings(final int prev_caret, final int replace_length, final int caret,
            final int compose_start,
            final int compose_length, final String text) {
        // Packets are sent only after a successful start result. Before that, sessionService may
        // also still be null.
        if (initialized) {
            final CompanionUtilPacketOSKChangeStrings packetSend =
                    new CompanionUtilPacketOSKChangeStrings(
                    prev_caret,
                    replace_length,
                    caret,
                    compose_start,
                    compose_length,
                    text
            );

            sessionService.request(12, packetSend);
        }
    }

    /**
     * Notify complete.
     */
    private void sendOskDone() {
        if (initialized) {
            final CompanionUtilPacketOSKControl packSend = new CompanionUtilPacketOSKControl(
                    0
            );

            sessionService.request(13, packSend);
        }
    }

    /**
     * Notify cancel.
     */
    private void sendOskCancel() {
        if (initialized) {
            // Control value 1 means cancel, and sendOskDone uses 0 for done. Both go out as action
            // 13.
            final CompanionUtilPacketOSKControl packSend = new CompanionUtilPacketOSKControl(
                    1);

            sessionService.request(13, packSend);
        }
    }

    /**
     * Update UI.
     */
    private void updateView() {
        // Rebuilds the layout from scratch, because multiLine selects a different layout file.
        applyLayout();

        // Set the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(getIdResId("com_ralverio_companionutil_toolbar"));
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onButtonBackClick(null);
                }
            });
        }

        infoText = (TextView) findViewById(getIdResId("com_ralverio_companionutil_id_remote_osk_info_text"));
        updateInfoVisibility();

        String text = getDisplayText();
        inputLayout = (TextInputLayout) findViewById(getIdResId("com_ralverio_companionutil_id_remote_osk_text_input_layout"));

        editText = (EditText) findViewById(getIdResId("com_ralverio_companionutil_id_remote_osk_edit_text"));

        // Set basic EditText settings.

        // Setting InputType.
        int inputType = editText.getInputType();

        // Allow multiple lines in multi line mode.
        if (multiLine) {
            // Input-type flags are OR-ed onto the layout's own input type, so flags already set in
            // XML are kept.
            inputType |= InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
        }

        // Check password
        if (password) {
            // Mask input string in password case.
            inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }

        // Capitalize every sentences.
        if (capSentences) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        editText.setInputType(inputType);
        // Setting limit length filter.
        final InputFilter lengthFilter = new InputFilter.LengthFilter(maxLength);
        final OskInputFilter oskInputFilter = new OskInputFilter();
        // The length filter runs before the newline filter. Newlines rejected for length are
        // therefore never turned into enter-key actions.
        final InputFilter[] filters = new InputFilter[]{
                lengthFilter,
                oskInputFilter
        };
        editText.setFilters(filters);

        // Setting text.
        editText.setText(text);
        editText.requestFocus();

        int editLen = editText.getText().toString().length();

        // Clamps the caret to the actual text length, because setSelection throws past the end.
        if (cursorPos > editLen) {
            cursorPos = editLen;
        }

        editText.setSelection(cursorPos); // Restore the cursor position

        // Set scrollbar enable.
        editText.setVerticalScrollBarEnabled(true);

        // Set onEditorAction
        editText.setOnEditorActionListener(new OskEditorAction());

        // Set TextWatcher
        editText.addTextChangedListener(new OskTextWatcher());

        // Button
        doneButton = (Button) findViewById(getIdResId("com_ralverio_companionutil_id_remote_osk_done_button"));

        // Set enabled when initialized and the text is submittable.
        if (initialized
                && isSubmittable(multiLine, validationType, text)) {
            doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
        }

        // Setting IME action.
        switch (imeAction) {
            case 1:
                doneButton.setText(getStringId("com_ralverio_companionutil_msg_send_vb"));
                break;

            case 2:
                doneButton.setText(getStringId("com_ralverio_companionutil_msg_search"));
                break;

            case 3:
                doneButton.setText(getStringId("com_ralverio_companionutil_msg_osk_go"));
                break;

            default:
                doneButton.setText(getStringId("com_ralverio_companionutil_msg_osk_enter"));
                break;
        }

        if (isValidForType(multiLine, validationType, text)) {
            inputLayout.setErrorEnabled(false);
        } else {
            inputLayout.setError(getResources().getString(
                    getStringId("com_ralverio_companionutil_msg_error_invalid_character")));
            inputLayout.setErrorEnabled(true);
        }
    }

    /**
     * To finish this Activity, set cancel result.
     */
    private void finishWithCancel() {
        // Notify the console of the cancel.
        sendOskCancel();

        // Cancel is reported as RESULT_OK with error -1 inside the data, not as RESULT_CANCELED.
        final Intent intent = new Intent();
        final CompanionUtilRemoteOskData data =
                new CompanionUtilRemoteOskData();

        data.setError(-1);
        data.setDetailError(0);

        intent.putExtra("RemoteOskData", data);

        setResult(RESULT_OK, intent);

        finish();
        // overridePendingTransition must follow finish() to apply to the exit animation.
        if (slideOut) {
            overridePendingTransition(0, getAnimId("companionutil_anim_slide_out_osk"));
        }
    }

    /**
     * Finish with disconnection error.
     */
    private void finishWithDisconnect() {
        final Intent intent = new Intent();
        final CompanionUtilRemoteOskData data =
                new CompanionUtilRemoteOskData();

        // A fixed detail code returned with error 3 and result code 3.
        int errorCode = -2131228669;

        data.setError(3);
        data.setDetailError(errorCode);

        intent.putExtra("RemoteOskData", data);

        setResult(3, intent);

        finish();
        if (slideOut) {
            overridePendingTransition(0, getAnimId("companionutil_anim_slide_out_osk"));
        }
    }

    /**
     * To finish this Activity, set finish result and send done.
     */
    private void submitText() {
        // The text is checked again here, because this can run from the button, the enter key or
        // the editor action.
        if (isSubmittable(multiLine, validationType, editText.getText().toString())
                && initialized) {
            sendOskDone();

            // After done, the activity waits for the console's next OSK session, and the retry in
            // one second requests the strings again.
            resetState();

            // Resend request strings.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_RETRY), 1000);
        }
    }

    /**
     * This function is called when the virtual keyboard posts an input event.
     * Action on single line depends on IME Action type.
     */
    private void onEnterKey() {
        // Removes duplicate posted enter keys, for example when both the filter and the editor
        // action fire.
        handler.removeMessages(MSG_ENTER_KEY);

        if (!multiLine) {
            if (doneButton.isEnabled()) {
                submitText();
            } else {
                // Hides the keyboard instead of submitting while the text is not submittable.
                final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Update visibility of infoText.
     */
    private void updateInfoVisibility() {
        if (!initialized) {
            infoText.setVisibility(View.VISIBLE);
        } else {
            infoText.setVisibility(View.GONE);
        }
    }

    /**
     * Show on-screen keyboard.
     */
    private void updateSoftInput() {
        // Update SoftInput.
        if (initialized) {
            editText.setFocusable(true);
            editText.setEnabled(true);
            editText.setFocusableInTouchMode(true);

            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } else {
            editText.setEnabled(false);
            editText.setFocusable(false);

            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Retry to request for strings.
     *
     * @param previousState the previous state to be able to transit to next
     */
    private void retryStart(final Object previousState) {
        // Initial registration request.
        requestStrings();
    }

    /**
     * Initialize EditText.
     *
     * @param result the start result packet
     */
    private void onStartResult(final Object result) {
        CompanionUtilPacketOSKStartResult packet = (CompanionUtilPacketOSKStartResult) result;
        CompanionUtilLogUtil.debug(logTag, "msgProcInitialString obj:" + packet);
        // A start result, whether success or error, supersedes any pending retry.
        handler.removeMessages(MSG_RETRY);

        if (packet.getResult() == 0) {
            initialized = true;
            password = packet.isPasswordMode();
            multiLine = packet.isMultiline();
            // Password fields are always single-line.
            if (password) {
                multiLine = false;
            }
            validationType = packet.getInputMode();
            maxLength = packet.getMax();
            currentText = packet.getInitialStr() != null ? packet.getInitialStr() : "";
            cursorPos = currentText.length();
            // Clamps the caret to maxLength, since the text supplied by the console may be longer
            // than the length filter allows.
            if (cursorPos > maxLength) {
                cursorPos = maxLength;
            }

            updateView();
            updateSoftInput();
        } else {
            CompanionUtilLogUtil.warning(logTag, "StartResult Error:"
                    + packet.getResult());

            // Retry connection.
            handler.sendMessageDelayed(handler.obtainMessage(MSG_RETRY),
                    1000);
        }
    }

    /**
     * Update the text.
     *
     * @param change the string value
     */
    private void onChangeResult(final Object change) {
        final CompanionUtilPacketOSKChangeStrings packetRecv =
                (CompanionUtilPacketOSKChangeStrings) change;

        CompanionUtilLogUtil.debug(logTag, "msgProcChangeString:"
                + packetRecv.toString());

        // A console update makes the received text authoritative and discards the local pending
        // edit.
        pendingText = null;
        currentText = packetRecv.getChangeString() != null ? packetRecv.getChangeString() : "";
        cursorPos = currentText.length();
        if (cursorPos > maxLength) {
            cursorPos = maxLength;
        }

        // This setText does trigger the TextWatcher, and pendingText is null at this point, so the
        // watcher compares against the new currentText. An identical text is therefore not sent
        // back.
        editText.setText(currentText);
        editText.setSelection(cursorPos);
        updateSoftInput();
    }

    /**
     * Reset OSK by control result and request strings again.
     *
     * @param control the control packet
     */
    private void onControlResult(final Object control) {
        final CompanionUtilPacketOSKControl packetRecv =
                (CompanionUtilPacketOSKControl) control;

        CompanionUtilLogUtil.debug(logTag, "msgProcOption:"
                + packetRecv.getControlValue());

        resetState();

        // Resend request strings.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_RETRY), 1000);
    }

    /**
     * Finish with cancel when the session is disconnected, if requested by the start mode.
     *
     * @param state the connection state
     */
    private void onSessionStateChanged(final Object state) {
        // Only a false state finishes the activity, and only when mode bit 1 was set at launch. A
        // null state would throw while unboxing.
        if (finishOnDisconnect && !(Boolean) state) {
            finishWithCancel();
        }
    }

    /**
     * Show a dialog for disconnected.
     */
    private void showDisconnectDialog() {
        if (isFinishing()) {
            return;
        }
        // At most one dialog is built. Repeated disconnect messages reuse the existing dialog.
        if (disconnectDialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this,
                    R.style.CompanionUtil_Theme_DialogAlert);
            dialogBuilder
                    .setMessage(getResources()
                            .getString(
                                    getStringId("com_ralverio_companionutil_msg_comp_error_disconnected")));
            dialogBuilder.setPositiveButton(getResources().getString(
                    getStringId("com_ralverio_companionutil_msg_ok")),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dismissDisconnectDialog();
                            finishWithDisconnect();
                        }
                    });

            dialogBuilder
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissDisconnectDialog();
                            finishWithDisconnect();
                        }
                    });

            if (!isFinishing()) {
                disconnectDialog = dialogBuilder.show();
            }
        }
    }

    /**
     * Dismiss a dialog for disconnected.
     */
    private void dismissDisconnectDialog() {
        if (disconnectDialog != null) {
            disconnectDialog.dismiss();
            disconnectDialog = null;
        }
    }

    /**
     * Get the string for display.
     *
     * @return The string
     */
    private String getDisplayText() {
        if (pendingText != null) {
            return pendingText;
        }
        return currentText;
    }

    /**
     * Runs on the service's thread. Results are forwarded to the main thread through the handler,
     * and unknown action IDs are dropped.
     */
    @Override
    public void onEvent(final int actionid, final Object option) {
        CompanionUtilLogUtil.debug(logTag, "onResultReady() recv["
                + actionid + "]");

        int msgid = 0;

        switch (actionid) {
            case 2:
                msgid = MSG_START_RESULT;
                break;

            case 3:
                msgid = MSG_CHANGE_RESULT;
                break;

            case 4:
                msgid = MSG_CONTROL_RESULT;
                break;

            case 8:
                msgid = MSG_DISCONNECT;
                break;

            case 21:
                msgid = MSG_SESSION_STATE_CHANGED;
                break;
            default:
                // Do nothing.
                return;
            }

        final Message msg = handler.obtainMessage(msgid, option);
        handler.sendMessage(msg);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    CompanionUtilLogUtil.debug(logTag, "onKeyBack");
                    finishWithCancel();
                    // Returns false without calling super, so the activity's own back handling
                    // does not run again after finishing.
                    return false;
                default:
                    // Do nothing.
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * This activity's method to override the onButtonBackClick event.
     *
     * @param view This is View class object.
     */
    public void onButtonBackClick(View view) {
        CompanionUtilLogUtil.debug(logTag, "onButtonBackClick");
        finishWithCancel();
    }

    /**
     * This activity's method to override the onButtonDoneBackClick event.
     *
     * @param view This is View class object.
     */
    public void onButtonDoneBackClick(final View view) {
        CompanionUtilLogUtil.debug(logTag, "onButtonDoneBackClick");
        submitText();
    }

    /**
     * This activity's method to override the onConfigureationChanged event.
     *
     * @param newConfig This is Configuration class object.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The caret is saved before updateView replaces the EditText.
        if (editText != null) {
            // Save selection index.
            final int selection = editText.getSelectionEnd();
            if (selection >= 0) {
                cursorPos = selection;
            }
        }

        updateView();
        updateSoftInput();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        CompanionUtilLogUtil.debug(logTag, "onCreate");

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                slideOut = bundle.getBoolean("slideOut", false);
                int mode = bundle.getInt("mode",
                        0);
                // Mode bit 1 makes a session-state disconnect cancel the activity.
                if ((mode & 1) == 1) {
                    finishOnDisconnect = true;
                }
            }
        }

        // Hide the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setupFullscreenDialogStatusBar();

        // The handler must exist before updateView, because the input filter posts to it.
        handler = new OskHandler(this);

        updateView();
        updateSoftInput();

        Intent serviceIntent = new Intent(this, CompanionUtilSessionService.class);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        CompanionUtilLogUtil.debug(logTag, "onDestroy");

        super.onDestroy();

        setOskActive(false);

        // Unbind from the service.
        if (sessionService != null) {
            sessionService.unregisterCallback(this);
        }
        unbindService(serviceConnection);

        // Remove handlers.
        handler.removeMessages(MSG_RETRY);
        // Clears every queued message, so none is delivered after destroy.
        handler.removeMessages(MSG_START_RESULT);
        handler.removeMessages(MSG_CHANGE_RESULT);
        handler.removeMessages(MSG_CONTROL_RESULT);
        handler.removeMessages(MSG_DISCONNECT);
        handler.removeMessages(MSG_ENTER_KEY);
        handler.removeMessages(MSG_SESSION_STATE_CHANGED);
    }

    @Override
    protected void onPause() {
        super.onPause();

        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // editText is set in onCreate, so it is not null here.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        inForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the foreground cancels the OSK, unless the activity is already finishing.
        inForeground = false;
        setOskActive(false);

        if (!isFinishing()) {
            finishWithCancel();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Acts only on a gain of focus. The field is never set back to false, so only the first
        // gain posts the update.
        if (windowFocused != hasFocus &&
                hasFocus) {
            windowFocused = hasFocus;
            // Require updateSoftInput().
            Handler handler = new Handler();
            // The keyboard is shown on a later loop pass, once the window has fully taken focus.
            handler.sendMessage(Message.obtain(handler, new Runnable() {
                @Override
                public void run() {
                    if (windowFocused) {
                        updateSoftInput();
                    }
                }
            }));
        }
    }

}
