/*
 * Runs a PIN entry screen: it binds to the session service, takes an eight-character code, passes
 * it to the service as the refresh token and waits for a login result. A small state machine (-1
 * unset, 0 input, 1 processing, 2 error shown, 3 finishing) held in state decides which layout is
 * shown, which events are still handled and whether finishing has begun. Service events and the
 * 60-second login timeout arrive as MyHandler messages on the main thread and meet in
 * handleLoginResult. That method finishes with a result, forwards to the passcode screen or shows
 * a dialog. Input only becomes possible after onServiceConnected has fetched server data and
 * entered state 0.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/** PINコード入力画面クラス. */
public class CompanionUtilPinCodeActivity
    extends CompanionUtilBaseActivity
    implements ICompanionUtilSessionServiceCallback {

  /** TAG. */
  private static final String TAG = "CompanionUtilPinCodeActivity";

  /** PINコード. */
  private String pinCode = "";

  /** サーバデータ. */
  private CompanionUtilServerData serverData = null;

  /** 状態(-1:未設定 0:入力 1:処理中 2:エラー表示中 3:終了). */
  protected int state = -1;

  /** プログレスVIEW. */
  protected CompanionUtilProgressHorizontalView progressView;

  /** ハンドラー. */
  private final MyHandler handler = new MyHandler(this);

  /** エラー詳細フラグ. */
  private boolean errorDetailEnabled = false;

  /** ウィンドウのフォーカス可否. */
  private boolean hasWindowFocus = false;

  /** 送信ボタン. */
  private Button sendButton;

  /** PINコード編集テキスト. */
  private EditText pinCodeEditText;

  /** セッションサービス. */
  private ICompanionUtilSessionService sessionService;

  /** ダイアログ. */
  private AlertDialog dialog;

  /** 結果コード. */
  private int resultCode;

  /** サービス接続 */
  private final ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(final ComponentName className, final IBinder service) {
      CompanionUtilLogUtil.debug(TAG, "onServiceConnected");

      // The binder is cast to the service's own SessionServiceBinder to reach the service object
      // directly; any other binder type would throw ClassCastException here.
      CompanionUtilSessionService.SessionServiceBinder binder =
          (CompanionUtilSessionService.SessionServiceBinder) service;
      sessionService = binder.getService();
      // With no service the state stays -1, so the input screen is never shown and only Back or a
      // finish can leave.
      if (sessionService == null) {
        CompanionUtilLogUtil.error(TAG, "getService() is failed");
        return;
      }

      // Registered before reading server data so onEvent can receive login and connection events;
      // onServiceDisconnected and onDestroy undo it.
      sessionService.registerCallback(CompanionUtilPinCodeActivity.this);

      serverData = sessionService.getServerData();
      if (serverData == null) {
        // 取得に失敗したら直ちに終了
        CompanionUtilLogUtil.error(TAG, "fail to get ServerData");
        // Here 3 is passed as the Activity result code with a fixed detail code; finishWithResult
        // also sets state 3, so later events are ignored.
        finishWithResult(3, -2131228415);
        return;
      }
      // 初期状態に遷移
      setState(0);
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
      CompanionUtilLogUtil.debug(TAG, "onServiceDisconnected");
      // Clearing the reference makes MyHandler drop any messages still queued, since it checks
      // sessionService before dispatching.
      if (sessionService != null) {
        sessionService.unregisterCallback(CompanionUtilPinCodeActivity.this);
        sessionService = null;
      }
    }
  };

  /**
   * 状態を設定.
   *
   * @param state 状態
   */
  private void setState(final int state) {

    // 現在の状態を退避
    int oldState = this.state;

    // The new state is stored before the switch so code reached from it sees the new value;
    // oldState keeps the previous one for the keyboard decision in case 0.
    this.state = state;

    switch (state) {
      // State 0 inflates the input layout afresh each time it is entered: from onServiceConnected,
      // after a wrong-PIN dialog and from onConfigurationChanged.
      case 0:
        // 入力画面
        showScreen(state);

        // ツールバーの設定
        final Toolbar toolbar =
            (Toolbar) this.findViewById(getIdResId("com_ralverio_companionutil_toolbar"));
        if (toolbar != null) {
          setSupportActionBar(toolbar);

          // serverData is non-null here because onServiceConnected finishes instead of entering
          // state 0 when it is null.
          toolbar.setTitle(this.serverData.getName());
          toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Toolbar navigation acts like Back and finishes with RESULT_CANCELED.
              CompanionUtilPinCodeActivity.this.onButtonCancelClick(null);
            }
          });
        }

        // 入力テキストの初期表示
        pinCodeEditText =
            (EditText) this.findViewById(getIdResId("com_ralverio_companionutil_id_pincode_edit_text"));
        // Restores the last typed text after a layout rebuild and puts the cursor at its end;
        // after a wrong-PIN dialog pinCode has been reset to empty.
        pinCodeEditText.setText(this.pinCode);
        pinCodeEditText.setSelection(this.pinCode.length());
        pinCodeEditText.setOnEditorActionListener(new PincodeEditorAction());
        // Listeners go on the newly inflated EditText; the previous view and its listeners are
        // dropped with the old layout.
        pinCodeEditText.addTextChangedListener(new PincodeTextWatcher());

        // 送信ボタンの初期設定
        sendButton =
            (Button) this.findViewById(getIdResId("com_ralverio_companionutil_id_send_button"));
        // Send is enabled only for exactly eight characters, e.g. "1234567" keeps it disabled.
        sendButton.setEnabled(this.isValidPinCode(this.pinCode));

        // フォーカスとキーボードを出す
        pinCodeEditText.requestFocus();
        // The keyboard is forced open only when entering input from another state, not when
        // onConfigurationChanged re-applies state 0; onWindowFocusChanged also opens it when focus
        // returns.
        if (oldState != 0) {
          InputMethodManager inputMethodManager =
              (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          inputMethodManager.showSoftInput(pinCodeEditText, InputMethodManager.SHOW_FORCED);
        }
        break;
      case 1:
        InputMethodManager inputMethodManager =
            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard with the input layout's window token before showScreen replaces that
        // layout.
        inputMethodManager.hideSoftInputFromWindow(pinCodeEditText.getWindowToken(), 0);

        // ログイン
        // 認証中画面
        showScreen(state);

        // ツールバーの設定
        final Toolbar toolbar2 =
            (Toolbar) this.findViewById(getIdResId("com_ralverio_companionutil_toolbar"));
        if (toolbar2 != null) {
          setSupportActionBar(toolbar2);

          toolbar2.setTitle(this.serverData.getName());
          toolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              CompanionUtilPinCodeActivity.this.onButtonCancelClick(null);
            }
          });
        }

        // progressView was just set by showScreen(1) from the processing layout, and is null if
        // that layout lacks the view.
        if (this.progressView != null) {
          this.progressView.resetImages();
          this.progressView.setVisibility(View.VISIBLE);
          this.progressView.startAnimations();
        }
        break;
      case 3:
        // 終了
        if (this.progressView != null) {
          // Nulling progressView stops onStart, onStop and onDestroy from touching the hidden view
          // afterwards.
          this.progressView.hideProgress();
          this.progressView = null;
        }
        break;
      case -1:
      case 2:
        // エラー表示中
        if (this.progressView != null) {
          this.progressView.hideProgress();
          this.progressView = null;
        }
        break;
      default:
        // 未知の状態は終了扱い
        this.state = 3;
        break;
    }
  }

  /**
   * エラーケースごとのダイアログ表示.
   *
   * @param errorCode エラーコード
   */
  @SuppressWarnings("deprecation")
  private void showWrongPinDialog(final int errorCode) {

    // エラー表示中に戻ってきた場合処理しない
    if (null != dialog) {
      // A dialog already on screen blocks a second one, so repeated failures show a single
      // message.
      return;
    }

    // エラー表示中の状態に遷移
    setState(2);

    // ダイアログの表示
    String displayMessage;

    // エラーメッセージ
    String message = CompanionUtilLogUtilErrorString.getErrorMessage(this, errorCode);
    // Code 23 replaces the generic text with a dedicated string; code 26 keeps the message from
    // getErrorMessage.
    if (errorCode == 23) {
      // PIN入力試行上限
      displayMessage =
          getResources()
              .getString(
                  getStringId(
                      "com_ralverio_companionutil_msg_comp_error_wrong_number_entered"));
    } else {
      displayMessage = message;
    }
    // 結果コード
    resultCode = CompanionUtilResult.encodeErrorCode(errorCode);

    // ダイアログの設定
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);
    dialogBuilder.setMessage(displayMessage);
    dialogBuilder.setPositiveButton(
        getResources().getString(getStringId("com_ralverio_companionutil_msg_ok")),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialogInterface, final int which) {
            // ダイアログを破棄する
            dismissDialog();
            // 再入力とする
            pinCode = "";
            // dismissDialog already nulls dialog; clearing pinCode before setState(0) makes the
            // rebuilt field empty and the Send button disabled.
            dialog = null;
            setState(0);
          }
        });
    // Cancelling the dialog, for example with Back, retries in the same way as OK.
    dialogBuilder.setOnCancelListener(
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(final DialogInterface dialogInterface) {
            // ダイアログを破棄する
            dismissDialog();
            // 再入力とする
            pinCode = "";
            dialog = null;
            setState(0);
          }
        });

    // ダイアログの表示
    if (false == isFinishing()) {
      // If the activity is finishing no dialog is shown and dialog stays null, while state remains
      // 2.
      dialog = dialogBuilder.show();
    }
  }

  /**
   * エラーケースごとのダイアログ表示.
   *
   * @param errorCode エラーコード
   */
  @SuppressWarnings("deprecation")
  private void showErrorDialog(final int errorCode) {

    // エラー表示中に戻ってきた場合処理しない
    if (null != dialog) {
      return;
    }

    // エラー表示中の状態に遷移
    setState(2);

    // エラーメッセージ
    String message = CompanionUtilLogUtilErrorString.getErrorMessage(this, errorCode);
    // ダイアログの表示
    String displayMessage = message;
    // 結果コード
    resultCode = CompanionUtilResult.encodeErrorCode(errorCode);

    // ダイアログの設定
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CompanionUtil_Theme_DialogAlert);
    dialogBuilder.setMessage(displayMessage);
    dialogBuilder.setPositiveButton(
        getResources().getString(getStringId("com_ralverio_companionutil_msg_ok")),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            // ダイアログを破棄する
            dismissDialog();
            // 終了とする
            finishWithResult(3, resultCode);
          }
        });
    dialogBuilder.setOnCancelListener(
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(final DialogInterface dialog) {
            // ダイアログを破棄する
            dismissDialog();
            // 終了とする
            finishWithResult(3, resultCode);
          }
        });

    // ダイアログの表示
    if (false == isFinishing()) {
      dialog = dialogBuilder.show();
    }
  }

  /** ダイアログの破棄. */
  private void dismissDialog() {

    // The null check lets both the button and cancel paths call this even when the dialog is
    // already gone.
    if (null != dialog) {
      dialog.dismiss();
      dialog = null;
    }
  }

  /**
   * パスコード編集時の入力チェック.
   *
   * @param strPinCode パスコード
   * @return 有効ならtrue 無効ならfalse
   */
  private boolean isValidPinCode(final String strPinCode) {

    // Only the length is checked, so null or any length but 8 fails, while the characters
    // themselves are not restricted, e.g. eight letters pass.
    if (strPinCode != null && strPinCode.length() == 8) {
      return true;
    }
    return false;
  }

  /**
   * 結果コードを指定してActivityを終了.
   *
   * @param resultCode Activity.setResultで使用するresultCode
   */
  private void finishWithCode(final int resultCode) {

    // Detail 0 is used for plain success and cancel results.
    finishWithResult(resultCode, 0);
  }

  /**
   * 接続中タイムアップ処理.
   */
  private void onConnectionTimeout() {

    // ログイン失敗応答でエラー表示へ遷移
    handleLoginResult(new CompanionUtilPacketLoginResult(2051, 0));
  }

  /** ログインタイムアップ処理. */
  private void onLoginTimeout() {

    // ログイン失敗応答でエラー表示へ遷移
    handleLoginResult(new CompanionUtilPacketLoginResult(2051, 0));
  }

  /**
   * ログイン開始前の初期化処理.
   *
   * @param strPinCode パスコード
   */
  private void startLogin(final String strPinCode) {
    // 処理中画面に遷移
    setState(1);

    // アクセストークン保存
    CompanionUtilStoreAccount storeAccount = CompanionUtilStoreAccount.getInstance();
    // The PIN is stored as the refresh token and the access token emptied in the shared
    // CompanionUtilStoreAccount before request 20 is sent to the service.
    storeAccount.setRefreshToken(strPinCode);
    storeAccount.setAccessToken("");
    sessionService.request(20, null);

    // ログインタイムアウト(60秒)
    handler.sendMessageDelayed(handler.obtainMessage(2), 60000L);
  }

  // CHECKSTYLE:OFF
  /**
   * ログイン結果ハンドリング.
   *
   * @param result : ログイン結果情報
   */
  private void handleLoginResult(final Object result) {

    // The cast requires the option from event 0 to be a CompanionUtilPacketLoginResult; both
    // timeouts build one directly with result 2051.
    CompanionUtilPacketLoginResult packet = (CompanionUtilPacketLoginResult) result;

    // 結果コード
    final int resultCode = packet.getResult();

    if (this.state == 3) {
      // 終了中も処理不要
      return;
    }

    // Outside state 1 only result 2051, the code both timeouts use, is still processed; e.g. a
    // late success arriving in state 0 or 2 is dropped.
    if (this.state != 1
        && 2051 != resultCode) {
      // ログイン処理中以外の状態は処理不要
      return;
    }

    // Any result that gets this far cancels the pending 60-second login timeout.
    handler.removeMessages(2);

    switch (resultCode) {
      case 0:
        // 正常終了
        // ログイン成功
        finishWithCode(Activity.RESULT_OK);

        break;

      case 22:
      {
        // パスコード画面起動
        final Intent intent = new Intent(CompanionUtilPinCodeActivity.this, CompanionUtilPassCodeActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's caller on to the passcode screen,
        // which then sets the result the caller receives.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        startActivity(intent);
        // State 3 is set before finish so finish skips its request(5) to the service.
        setState(3);

        finish();
        break;
      }
      case 23:
      // Both codes let the user retry: the wrong-PIN dialog clears the entry and returns to state
      // 0 instead of finishing.
      case 26:
        // ID関連のエラー発生の場合
        // エラーダイアログ表示
        showWrongPinDialog(resultCode);
        break;
      default:
        // When errorDetailEnabled was set in onCreate from the application type, the error ends
        // the activity at once with the encoded code and no dialog.
        if (this.errorDetailEnabled) {
          this.resultCode = CompanionUtilResult.encodeErrorCode(resultCode);
          // ダイアログを出さずに終了する
          finishWithResult(3, this.resultCode);
        } else {
          // エラーダイアログ表示
          showErrorDialog(resultCode);
        }
    }
  }
  // CHECKSTYLE:ON

  /** パスコード送信ボタン押下時の処理. */
  private void submitPinCode() {

    // Ignores sends while processing, while an error is shown, while finishing, and before the
    // input layout exists.
    if (pinCodeEditText == null || state != 0) {
      // 未知の場合
      return;
    }

    final String strPinCode = pinCodeEditText.getText().toString();

    // 入力された文字列の妥当性チェック
    if (isValidPinCode(strPinCode)) {

      // ソフトキーボードが開いている場合、閉じる
      InputMethodManager inputMethodManager =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(pinCodeEditText.getWindowToken(), 0);

      // 編集不可表示とする
      pinCodeEditText.setEnabled(false);
      // The field is locked so the text can't change during login; a later state 0 inflates a new,
      // enabled field.
      pinCodeEditText.setFocusable(false);

      // ログインを開始
      this.startLogin(strPinCode);
    }
  }

  /**
   * 画面表示設定.
   *
   * @param screen 画面
   */
  protected void showScreen(final int screen) {

    CompanionUtilProgressHorizontalView progressHorizontalView = null;
    switch (screen) {
      case 0:
        // 入力画面へ
        this.setContentView(getLayoutId("companionutil_layout_activity_pincode_input"));
        // With no progress view from an earlier processing screen there is nothing to hide, so
        // progressView stays null.
        if (this.progressView == null) {
          // 未設定
          return;
        }
        progressHorizontalView = null;
        this.progressView.hideProgress();
        break;
      case 1:
        // 処理中画面へ
        this.setContentView(getLayoutId("companionutil_layout_activity_pincode_processing"));
        // This view becomes progressView for setState(1) to reset and start.
        progressHorizontalView =
            (CompanionUtilProgressHorizontalView) findViewById(
                getIdResId("com_ralverio_companionutil_id_login_processing_loading_image"));
        break;
      default:
        // Other screen values change neither the layout nor progressView.
        return;
    }

    this.progressView = progressHorizontalView;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // requestWindowFeature has to run before any content view is set; showScreen sets the content
    // later.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setupFullscreenDialogStatusBar();

    CompanionUtilStoreApplicationInfo appInfo = CompanionUtilStoreApplicationInfo.getInstance();
    // Only the low four bits of the application type are tested: when all four are zero, errors
    // finish the activity without a dialog.
    if ((appInfo.getType() & 0xf) == 0) {
      this.errorDetailEnabled = true;
    } else {
      this.errorDetailEnabled = false;
    }

    Intent intent = new Intent(this, CompanionUtilSessionService.class);
    // Binding starts the flow; the input layout only appears once onServiceConnected enters state
    // 0.
    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {

    CompanionUtilLogUtil.info(TAG, "X:" + event.getX() + ",Y:" + event.getY());

    if (state == 0) {
      // ソフトキーボードが開いている場合、閉じる
      InputMethodManager inputMethodManager =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      // pinCodeEditText is set whenever state is 0, since setState(0) assigns it.
      inputMethodManager.hideSoftInputFromWindow(pinCodeEditText.getWindowToken(), 0);
    }
    return super.onTouchEvent(event);
  }

  @Override
  public boolean dispatchKeyEvent(final KeyEvent event) {
    // Back on this window is taken at key down and ends with RESULT_CANCELED in any state, without
    // reaching onBackPressed.
    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      finishWithCode(Activity.RESULT_CANCELED);
      return true;
    } else {
      return super.dispatchKeyEvent(event);
    }
  }

  @Override
  public void finish() {
    // Paths that have already set state 3 skip this; any other finish sends request 5 to the
    // service once.
    if (this.state != 3) {
      this.setState(3);
      if (this.sessionService != null) {
        this.sessionService.request(5, null);
      }
    }
    super.finish();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Restarts the animation that onStop stopped while the processing screen is showing.
    if (this.progressView != null) {
      this.progressView.startAnimations();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (pinCodeEditText != null) {
      InputMethodManager inputMethodManager =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(pinCodeEditText.getWindowToken(), 0);
    }
    // The login timeout is only dropped when the activity is leaving for good; a plain pause keeps
    // it running.
    if (isFinishing()) {
      handler.removeMessages(2);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (this.progressView != null) {
      this.progressView.stopAnimations();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregistering stops onEvent from posting to this activity after it is destroyed.
    if (sessionService != null) {
      sessionService.unregisterCallback(this);
      sessionService = null;
    }
    // onCreate always binds, so unbinding here is unconditional.
    unbindService(serviceConnection);
    // Removes every message kind MyHandler handles so none reaches a destroyed activity.
    handler.removeMessages(1);
    handler.removeMessages(2);
    handler.removeMessages(3);

    if (this.progressView != null) {
      this.progressView.hideProgress();
    }
  }

  /**
   * 結果コードを指定してActivityを終了.
   *
   * @param resultCode Activity.setResultで使用するresultCode
   * @param errorDetail 詳細エラーコード
   */
  private void finishWithResult(final int resultCode, final int errorDetail) {

    // Prevents a second ending, e.g. when a dialog button and a late result both try to finish.
    if (this.state == 3) {
      // 既に終了中の場合は何もしない
      return;
    }
    CompanionUtilLogUtil.info(TAG, "finishResult");
    this.setState(3);

    // Only unsuccessful endings send request 5 here; finish then sees state 3 and does not send it
    // again.
    if (resultCode != Activity.RESULT_OK) {
      if (this.sessionService != null) {
        this.sessionService.request(5, null);
      }
    }
    Intent intent = new Intent();
    Bundle bundle = new Bundle();
    // The caller reads the detail from the "errorDetail" extra; it is 0 for plain OK and cancel
    // endings.
    bundle.putInt("errorDetail", errorDetail);
    intent.putExtras(bundle);
    setResult(resultCode, intent);
    finish();
  }

  // CHECKSTYLE:OFF
  @Override
  public void onEvent(final int command, final Object option) {

    CompanionUtilLogUtil.info(TAG, "onResultReady recv[" + command + "]");
    // Events are not handled here but posted to MyHandler, which is created along with the
    // activity on the main thread, so UI work runs there whatever thread calls onEvent.
    Message msg = handler.obtainMessage();
    switch (command) {
      // Command 0 becomes a login result (what 1) and command 8 a connection timeout (what 3); any
      // other command is dropped.
      case 0:
        msg.what = 1;
        break;
      case 8:
        msg.what = 3;
        break;
      default:
        return;
    }
    msg.obj = option;
    handler.sendMessage(msg);
  }
  // CHECKSTYLE:ON

  /**
   * 戻るボタン押下処理.
   *
   * @param view view
   */
  public void onButtonCancelClick(View view) {
    CompanionUtilLogUtil.debug(TAG, "onButtonCancelClick");
    finishWithCode(Activity.RESULT_CANCELED);
  }

  /**
   * 送信ボタン押下処理.
   *
   * @param view view
   */
  public void onButtonSendClick(View view) {
    CompanionUtilLogUtil.debug(TAG, "onButtonSendClick");
    submitPinCode();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // The keyboard is closed before setState rebuilds the input layout for the new configuration.
    if (this.state == 0) {
      InputMethodManager inputMethodManager =
          (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(pinCodeEditText.getWindowToken(), 0);
    }

    // Reapplying the current state rebuilds the layout for the new configuration; states -1 (not
    // yet bound), 2 and 3 change nothing.
    setState(this.state);
  }

  /** メインハンドラ. */
  private static class MyHandler extends Handler {

    /** Activity参照. */
    private final WeakReference<CompanionUtilPinCodeActivity> activityRef;

    /**
     * コンストラクタ.
     *
     * @param activity Activity
     */
    public MyHandler(final CompanionUtilPinCodeActivity activity) {
      // A weak reference lets a destroyed activity be collected even while delayed messages such
      // as the login timeout are still queued.
      activityRef = new WeakReference<CompanionUtilPinCodeActivity>(activity);
    }

    @Override
    public void handleMessage(final Message msg) {

      CompanionUtilLogUtil.info(TAG, "what[" + msg.what + "]");

      final CompanionUtilPinCodeActivity activity = activityRef.get();

      if (activity == null) {
        return;
      }

      // Messages arriving after finishing starts or after the service reference is cleared are
      // dropped.
      if (activity.isFinishing()) {
        // 既にFinish中なので以降のハンドリングを行わない
        return;
      }

      if (activity.sessionService == null) {
        // セッションサービス終了後なのでもう処理はしない
        return;
      }

      switch (msg.what) {
        case 1:
          activity.handleLoginResult(msg.obj);
          break;
        case 2:
          activity.onLoginTimeout();
          break;
        case 3:
          activity.onConnectionTimeout();

          break;
        default:
          break;
      }
    }
  }

  /** PINコード編集処理を行うクラス. */
  private class PincodeEditorAction implements TextView.OnEditorActionListener {
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      CompanionUtilLogUtil.debug(
          TAG,
          "onEditorAction:actionId = "
              + actionId
              + " event = "
              + (event == null ? "null" : event));

      // An Enter key event or any IME action other than IME_NULL submits; submitPinCode itself
      // ignores entries of the wrong length.
      if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
          || actionId != EditorInfo.IME_NULL) {
        CompanionUtilLogUtil.debug(TAG, "onEditorAction check");
        submitPinCode();
        return true;
      }
      return false;
    }
  }

  /** PINコード専用 TextWatcher クラス. */
  private class PincodeTextWatcher implements TextWatcher {
    @Override
    public void onTextChanged(
        final CharSequence s, final int start, final int before, final int count) {
      // 使わない
    }

    @Override
    public void beforeTextChanged(
        final CharSequence s, final int start, final int count, final int after) {
      // 使わない
    }

    @Override
    public void afterTextChanged(final Editable editable) {
      // PINコード自体はログに出さない
      CompanionUtilLogUtil.debug(TAG, "afterTextChanged:" + editable.length());
      // pinCode mirrors the text on every change so a layout rebuild in setState(0) can restore
      // it.
      pinCode = editable.toString();
      // sendButton was found in the same setState(0) call that attached this watcher, so it
      // belongs to the current layout.
      sendButton.setEnabled(isValidPinCode(pinCode));
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    this.hasWindowFocus = hasFocus;

    // A new Handler on the main thread defers the check to a later message, after this focus
    // callback has returned.
    Handler handler = new Handler();
    handler.sendMessage(
        Message.obtain(
            handler,
            new Runnable() {
              @Override
              public void run() {

                // 入力状態ならキーボードを開く
                if (CompanionUtilPinCodeActivity.this.hasWindowFocus
                    && CompanionUtilPinCodeActivity.this.state == 0) {
                  // Focus and state are read again when the message runs, since either may have
                  // changed after posting.
                  InputMethodManager inputMethodManager =
                      (InputMethodManager)
                          getSystemService(Context.INPUT_METHOD_SERVICE);
                  inputMethodManager.showSoftInput(
                      pinCodeEditText, InputMethodManager.SHOW_FORCED);
                }
              }
            }));
  }
}
