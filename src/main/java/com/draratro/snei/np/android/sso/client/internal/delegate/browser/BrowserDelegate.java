package com.draratro.snei.np.android.sso.client.internal.delegate.browser;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.snei.np.android.sso.client.BrowserActivity;
import com.draratro.snei.np.android.sso.client.InvalidInstanceException;
import com.draratro.snei.np.android.sso.client.SsoType;
import com.draratro.snei.np.android.sso.client.internal.ApiException;
import com.draratro.snei.np.android.sso.client.internal.callback.CallbackRequest;
import com.draratro.snei.np.android.sso.client.internal.delegate.BaseDelegate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateCandidate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateStateId;
import com.draratro.snei.np.android.sso.client.internal.delegate.state.DelegateStateMachine;
import com.draratro.snei.np.android.sso.client.internal.util.AccountSession;
import com.draratro.snei.np.android.sso.share.oauth.exception.NpamReasonCodeException;

import java.io.IOException;
import java.util.List;

/**
 * Signs in through the phone's browser: opens the authorize request of the sign-in service in
 * the app's BrowserActivity and turns the redirect's parameters into a result bundle ("token"
 * flow: access_token, id_token, expires_in, digest; "code" flow: code, digest; or error,
 * error_description, error_code). The token flow's token is kept in the token store, so a later
 * sign-in without form is answered from it while it is valid.
 */
public final class BrowserDelegate extends BaseDelegate {

    /** The setting (system property) that holds the sign-in service's authorize URL. */
    public static final String AUTHORIZE_URL_PROPERTY = "sso.authorize.url";

    public BrowserDelegate(final Context context, final List<DelegateCandidate> candidates, final int candIndex,
            final DelegateListener listener) {
        super(context, candidates, candIndex, listener);
    }

    @Override
    public SsoType getType() {
        return SsoType.WEB_BROWSER;
    }

    /**
     * The authorize request: response type, client id, scope, redirect URI and DUID, then the
     * options' service entity, prompt and extra queries.
     */
    private Uri buildAuthorizeUri(final String responseType, final String clientId, final String scope,
            final Bundle options) {
        // Read on each call, so a change applies to the next request. When it is unset, the caller
        // gets the exception before anything is queued.
        final String base = System.getProperty(AUTHORIZE_URL_PROPERTY);
        if (base == null) {
            throw new IllegalStateException(AUTHORIZE_URL_PROPERTY + " is not set.");
        }
        // options is read without a null check, so callers must pass a bundle.
        final Uri.Builder builder = Uri.parse(base).buildUpon()
                .appendQueryParameter("response_type", responseType)
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("scope", scope)
                .appendQueryParameter("redirect_uri", options.getString("redirect_uri"))
                .appendQueryParameter("duid", getDuid());
        // Added only when present, so an absent key leaves no parameter.
        for (final String key : new String[] {"service_entity", "prompt"}) {
            if (options.getString(key) != null) {
                builder.appendQueryParameter(key, options.getString(key));
            }
        }
        final Bundle extraQueries = options.getBundle("extra_queries");
        if (extraQueries != null) {
            for (final String key : extraQueries.keySet()) {
                // Appended last. A key already set gets a second parameter of the same name rather
                // than being replaced.
                builder.appendQueryParameter(key, extraQueries.getString(key));
            }
        }
        return builder.build();
    }

    private Class<? extends Activity> getBrowserActivity() {
        return getActivityMap().getDependentActivity(BrowserActivity.class);
    }

    /**
     * The redirect's parameters as a result bundle; an error or a redirect without a token is
     * returned as it came, for the error bundle.
     */
    static Bundle toResult(final Bundle params, final String responseType) {
        // The code flow reads "code"; every other response type reads "access_token".
        final String token = params.getString("code".equals(responseType) ? "code" : "access_token");
        // An error wins even when a token came with it.
        if (params.containsKey("error") || token == null) {
            return params;
        }
        final Bundle result = new Bundle();
        result.putBoolean("booleanResult", true);
        result.putString("authtoken", token);
        result.putString("V4e", params.getString("id_token"));
        result.putString("pl1", params.getString("digest"));
        try {
            // For example, expires_in "3600" at time T gives SRQ = T + 3,600,000 ms. A missing
            // value makes parseLong throw, so no "SRQ" is set and the stored token is never
            // loaded.
            result.putLong("SRQ", System.currentTimeMillis() + Long.parseLong(params.getString("expires_in")) * 1000L);
        } catch (final NumberFormatException e) {
            // No expiry given.
        }
        return result;
    }

    /** A request of this delegate, run on its queue, that may open the browser. */
    private abstract class BrowserRequest extends ActivityLaunchDelegate<Bundle> {
        private final Activity activity;

        BrowserRequest(final Activity activity, final AccountManagerCallback<Bundle> callback, final Handler handler) {
            super(getAppContext(), callback, resolveHandler(handler));
            this.activity = activity;
        }

        @Override
        protected void validate(final DelegateStateMachine session) {
            // Runs in every state except Invalidated and Disposed.
            switch (session.getStateId()) {
            case Invalidated:
            case Disposed:
                throw new IllegalStateException(session.getStateId().name());
            default:
                break;
            }
        }

        /** A reason code from the browser activity is answered as an error bundle ("9qz"). */
        @Override
        protected Bundle onError(final DelegateStateMachine session, final Exception e) {
            // Any other exception gives null as the value.
            if (e instanceof NpamReasonCodeException) {
                final Bundle bundle = new Bundle();
                bundle.putBoolean("booleanResult", false);
                bundle.putInt("9qz", ((NpamReasonCodeException) e).getReasonCode());
                return bundle;
            }
            return null;
        }

        @Override
        protected Bundle onResult(final DelegateStateMachine session, final Bundle result) {
            // Only a success moves the state to SignedIn; that includes a stored token answered by
            // signIn.
            if (result.getBoolean("booleanResult")) {
                session.transitionTo(DelegateStateId.SignedIn, null);
            }
            return result;
        }

        /** A success as it is; anything else as an error bundle. */
        Bundle answer(final Bundle response) {
            // A failure goes through errorToBundle. With a null activity, a bundle holding an
            // intent also gets a "9qz" entry.
            return response.getBoolean("booleanResult") ? response : errorToBundle(new ApiException(response), activity);
        }

        /** Opens the browser on the request and waits for the redirect. */
        Bundle authorize(final Uri uri, final String responseType) throws OperationCanceledException,
                NpamReasonCodeException {
            return toResult(launchActivityForResult(activity, getBrowserActivity(), uri), responseType);
        }
    }

    /** A token flow through the browser whose token is kept in the token store. */
    private AccountManagerFuture<Bundle> submitTokenRequest(final Activity activity, final String clientId,
            final String scope, final Bundle options, final AccountManagerCallback<Bundle> callback,
            final Handler handler) throws InvalidInstanceException {
        ensureValid();
        // Built before queuing, so the property and options are read on the caller's thread.
        final Uri uri = buildAuthorizeUri("token", clientId, scope, options);
        return submitRequest(new BrowserRequest(activity, callback, handler) {
            @Override
            protected Bundle runRequest(final DelegateStateMachine session) throws OperationCanceledException,
                    NpamReasonCodeException {
                final Bundle result = authorize(uri, "token");
                // Only successes are stored, keyed by client id and scope, with the current
                // session's device id.
                if (result.getBoolean("booleanResult")) {
                    getTokenStore().save(clientId, scope, AccountSession.current().deviceId(), result);
                }
                return answer(result);
            }
        });
    }

    /**
     * Sign-in without form: the stored token while it is valid; otherwise, with notifyAuthFailure,
     * an error bundle whose intent (KEY_INTENT) opens the form.
     */
    @Override
    public AccountManagerFuture<Bundle> signIn(final Activity activity, final String accountName,
            final String clientId, final String clientSecret, final String scope, final Bundle options,
            final AccountManagerCallback<Bundle> callback, final Handler handler, final boolean notifyAuthFailure)
            throws InvalidInstanceException {
        ensureValid();
        // Built even when a stored token answers, because the form intent needs it.
        final Uri uri = buildAuthorizeUri("token", clientId, scope, options);
        return submitRequest(new BrowserRequest(activity, callback, handler) {
            @Override
            protected Bundle runRequest(final DelegateStateMachine session) {
                // Loaded on each call; an expired token, or one saved for another client id or
                // scope, gives null.
                Bundle response = getTokenStore().load(clientId, scope);
                if (response == null) {
                    response = new Bundle();
                    // Without notifyAuthFailure, the empty bundle becomes a plain error bundle.
                    if (notifyAuthFailure) {
                        // "EGH" and "GnH" are the extras BrowserActivity reads in onCreate to open
                        // this URI.
                        response.putParcelable(AccountManager.KEY_INTENT, new Intent(getAppContext(), getBrowserActivity())
                                .putExtra("EGH", true).putExtra("GnH", uri.toString()));
                    }
                }
                return answer(response);
            }
        });
    }

    /** Sign-in with the form, for addScope. */
    @Override
    public AccountManagerFuture<Bundle> signInInteractive(final Activity activity, final String accountType,
            final String accountName, final String clientId, final String clientSecret, final String addScope,
            final Bundle options, final AccountManagerCallback<Bundle> callback, final Handler handler)
            throws InvalidInstanceException {
        // addScope is used as the scope, so the stored token is keyed by it.
        return submitTokenRequest(activity, clientId, addScope, options, callback, handler);
    }

    /** The form for an app: an authorization code when webAppFlag is set, else a token. */
    @Override
    public AccountManagerFuture<Bundle> signInFromApp(final boolean webAppFlag, final Activity activity,
            final String accountName, final String clientId, final String clientSecret, final String scope,
            final String addScope, final Bundle options, final AccountManagerCallback<Bundle> callback,
            final Handler handler) throws InvalidInstanceException {
        if (!webAppFlag) {
            // The token path, same as signInInteractive; the token is stored.
            return submitTokenRequest(activity, clientId, scope, options, callback, handler);
        }
        ensureValid();
        final Uri uri = buildAuthorizeUri("code", clientId, scope, options);
        return submitRequest(new BrowserRequest(activity, callback, handler) {
            @Override
            protected Bundle runRequest(final DelegateStateMachine session) throws OperationCanceledException,
                    NpamReasonCodeException {
                // Authorization codes are never stored.
                return answer(authorize(uri, "code"));
            }
        });
    }

    /** A browser can't check a password: answered as an unsupported operation (error code 6). */
    @Override
    public AccountManagerFuture<Boolean> verifyAccount(final Activity activity, final String accountName,
            final String password, final AccountManagerCallback<Boolean> callback, final Handler handler)
            throws InvalidInstanceException {
        ensureValid();
        // A plain CallbackRequest, so validate accepts every state, including Disposed.
        return submitRequest(new CallbackRequest<Boolean>(callback, resolveHandler(handler)) {
            @Override
            protected void validate(final DelegateStateMachine session) {
            }

            @Override
            protected Boolean onError(final DelegateStateMachine session, final Exception e) {
                return null;
            }

            @Override
            protected Boolean onResult(final DelegateStateMachine session, final Boolean result) {
                return result;
            }

            @Override
            protected Boolean runRequest(final DelegateStateMachine session) throws AuthenticatorException,
                    OperationCanceledException, IOException {
                // Throws UnsupportedOperationException, so the return below is never reached.
                raiseError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "Not supported by the browser.");
                return null;
            }
        });
    }
}
