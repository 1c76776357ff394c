package com.draratro.snei.np.android.sso.client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.draratro.snei.np.android.sso.client.internal.receiver.PendingReceiverHolder;
import com.draratro.snei.np.android.sso.client.internal.util.ActivityResponseReceiver;

/**
 * The browser route's screen. Started with "EGH" (open the browser) and "GnH" (the authorize
 * URI), it opens the URI in the phone's browser with an ACTION_VIEW intent and waits. The app
 * declares a subclass with an intent-filter for its redirect URI, so the browser's redirect comes
 * back to it (onNewIntent, or the data of a new instance). The redirect's query and fragment
 * parameters go back with RESULT_OK to the receiver waiting in PendingReceiverHolder; finishing
 * without a redirect (back, cancel) sends RESULT_CANCELED.
 */
public class BrowserActivity extends Activity {
    /** Reason code sent back when the phone has no browser. */
    public static final int REASON_NO_BROWSER = -2146500606;

    /**
     * Set only once the browser has been started, and saved across recreation, so onResume knows
     * the wait has begun.
     */
    private boolean browserOpened = false;
    /**
     * The receiver gets one answer only. Without this, finish() after onRedirect or openBrowser
     * would send a second answer, a cancel.
     */
    private boolean responded = false;

    /** Whether this screen shows its own progress view; a subclass with its own layout says no. */
    protected boolean usesDefaultLayout() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (usesDefaultLayout()) {
            setContentView(new ProgressBar(this));
        }
        // A redirect that starts a new instance is answered at once. A recreated screen restores
        // its flag instead of opening the browser a second time.
        if (getIntent().getData() != null) {
            onRedirect(getIntent().getData());
        } else if (savedInstanceState != null) {
            browserOpened = savedInstanceState.getBoolean("browserOpened");
        } else if (getIntent().getBooleanExtra("EGH", false)) {
            openBrowser(Uri.parse(getIntent().getStringExtra("GnH")));
        }
    }

    private void openBrowser(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE));
            // Not reached when no browser is found, so onResume won't finish this screen on that
            // path.
            browserOpened = true;
        } catch (ActivityNotFoundException e) {
            Bundle data = new Bundle();
            data.putInt("pD3", REASON_NO_BROWSER);
            respond(RESULT_CANCELED, data);
            // The answer already sent carries the reason code; finish() finds responded set and
            // sends nothing more.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() on the redirect rather than the intent that opened this screen.
        setIntent(intent);
        if (intent.getData() != null) {
            onRedirect(intent.getData());
        }
    }

    /** Back here after the redirect reached another instance: nothing is left to wait for. */
    @Override
    protected void onResume() {
        super.onResume();
        ActivityResponseReceiver receiver = PendingReceiverHolder.getInstance().getReceiver();
        // Only after the browser was opened. A resume before that keeps waiting.
        if (browserOpened && (receiver == null || receiver.getResultCode() != null)) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("browserOpened", browserOpened);
    }

    private void onRedirect(Uri redirect) {
        respond(RESULT_OK, parseRedirect(redirect));
        finish();
    }

    /** The redirect's query parameters, then its fragment's (a token flow answers in the fragment). */
    public static Bundle parseRedirect(Uri redirect) {
        Bundle params = new Bundle();
        // The fragment is parsed as a query. For example, "#access_token=a&expires_in=60" gives
        // access_token "a" and expires_in "60". With no fragment, the built URI has no query and
        // adds nothing.
        Uri fragment = new Uri.Builder().encodedQuery(redirect.getEncodedFragment()).build();
        for (Uri uri : new Uri[] {redirect, fragment}) {
            if (uri.getEncodedQuery() != null) {
                for (String name : uri.getQueryParameterNames()) {
                    // Fragment values come second, so they replace query values of the same name.
                    params.putString(name, uri.getQueryParameter(name));
                }
            }
        }
        return params;
    }

    private void respond(int resultCode, Bundle data) {
        if (!responded) {
            responded = true;
            ActivityResponseReceiver receiver = PendingReceiverHolder.getInstance().getReceiver();
            // With no receiver waiting, the answer is dropped, but responded stays set.
            if (receiver != null) {
                receiver.send(resultCode, data);
            }
        }
    }

    /** Back cancels the sign-in, whether or not this screen is its task's root. */
    @Override
    public void onBackPressed() {
        finish();
    }

    /** Finishing before the redirect (back, cancel button) cancels the sign-in. */
    @Override
    public void finish() {
        respond(RESULT_CANCELED, new Bundle());
        super.finish();
    }
}
