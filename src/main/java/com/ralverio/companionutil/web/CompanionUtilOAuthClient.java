package com.ralverio.companionutil.web;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.snei.np.android.sso.client.OnExternalSsoEventListener;
import com.draratro.snei.np.android.sso.client.SsoClientManager;
import com.draratro.snei.np.android.sso.client.SsoSpec;
import com.draratro.snei.np.android.sso.client.SsoType;
import com.ralverio.companionutil.CompanionUtilAuthorizeExceptionCallback;
import com.ralverio.companionutil.CompanionUtilLogUtil;
import com.ralverio.companionutil.CompanionUtilSigninExceptionCallback;
import com.ralverio.companionutil.CompanionUtilStoreInitialInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * The library's one sign-on client.
 * Routes, in order: the account-manager app, the sign-on service app, the phone's browser; the
 * first available on the phone is used. A sign-in first tries without form; when the answer says
 * a form is needed (KEY_INTENT), the next sign-in or authorization shows it.
 * authInfo is the Bundle that CompanionUtilStoreInitialInfo.getAuthInfo() returns.
 */
public enum CompanionUtilOAuthClient {
    INSTANCE;

    private static final String logTag = CompanionUtilOAuthClient.class.getSimpleName();

    /** Preferences holding the signed-in account's digest (the "scope" the screens save). */
    private static final String PREFERENCES = "companionutil_oauth";

    private Context context;
    private OnExternalSsoEventListener listener;
    private Handler handler;
    /** 1: request only the permissions of the route in use; otherwise those of every route. */
    private int type;
    private SsoClientManager manager;
    private Activity activity;
    private Exception prepareError;
    private AccountManagerFuture<Bundle> future;
    private boolean formRequired = false;

    public void initialize(Context context, OnExternalSsoEventListener listener, Handler handler, int type) {
        // Only the application context is kept, because this singleton outlives any screen.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.handler = handler;
        this.type = type;
        // List order is the route order, and the first route available on the phone is used.
        this.manager = new SsoClientManager(this.context, Arrays.asList(
                new SsoSpec(SsoType.ACCOUNT_MANAGER, "npam", 3),
                new SsoSpec(SsoType.SSO_SERVICE, null, 0),
                new SsoSpec(SsoType.WEB_BROWSER, null, 0)), listener, handler);
    }

    /** Rebuilds the client, e.g. after the provider attribute changed or the instance was invalidated. */
    public void reset() {
        // Does nothing before the first initialize, since rebuilding needs the saved arguments.
        if (context != null) {
            release();
            initialize(context, listener, handler, type);
        }
    }

    public void release() {
        // The pending request is cancelled before its manager is disposed. formRequired is cleared
        // so the rebuilt client starts with the formless sign-in.
        cancel();
        if (manager != null) {
            manager.dispose();
            manager = null;
        }
        activity = null;
        formRequired = false;
    }

    public SsoType getSsoType() {
        return manager != null ? manager.getSsoType() : null;
    }

    public static boolean isValidExtras(Bundle extras) {
        return extras != null;
    }

    public Set<String> getRequiredPermissions(Activity activity) {
        return manager != null ? manager.getRequiredPermissions(type != 1) : Collections.<String>emptySet();
    }

    /** Picks the route; a failure is reported by the next sign-in or authorization. */
    public void prepare(Activity activity) {
        this.activity = activity;
        this.prepareError = null;
        try {
            // manager is null before initialize or after release. The NullPointerException is then
            // caught and kept like any other prepare failure.
            manager.prepare();
        } catch (Exception e) {
            CompanionUtilLogUtil.warning(logTag, "prepare: " + e);
            prepareError = e;
        }
    }

    /** The redirect URI of a sign-in: the app's package with ".scecompcall://redirect", as CompanionUtilStoreInitialInfo.buildUrl builds it. */
    private String buildRedirectUri() {
        return CompanionUtilStoreInitialInfo.getInstance().buildUrl(context.getPackageName());
    }

    /** Notes whether the answer asks for the form, then hands it on. */
    private AccountManagerCallback<Bundle> watchForm(final AccountManagerCallback<Bundle> callback) {
        return new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                try {
                    // Set from every answer: true when it carries KEY_INTENT, false otherwise. A
                    // failed answer leaves the previous value.
                    formRequired = result.getResult().containsKey(AccountManager.KEY_INTENT);
                } catch (Exception e) {
                    // The callback reads the same failure.
                }
                // The callback runs even when reading the result failed, so it sees that failure
                // itself.
                callback.run(result);
            }
        };
    }

    public void signin(String clientId, String scope, AccountManagerCallback<Bundle> callback,
            CompanionUtilSigninExceptionCallback exceptionCallback) {
        Bundle options = new Bundle();
        options.putString("redirect_uri", buildRedirectUri());
        try {
            if (prepareError != null) {
                // A kept prepare failure goes to the exception callback, not the caller. Every
                // sign-in and authorization fails this way until prepare succeeds.
                throw prepareError;
            }
            if (formRequired) {
                // Cleared before the form is shown, so one answer asking for the form causes only
                // one interactive sign-in; watchForm sets it again from the new answer.
                formRequired = false;
                future = manager.signInInteractive(activity, clientId, scope, options, watchForm(callback));
            } else {
                future = manager.signIn(activity, clientId, scope, options, watchForm(callback));
            }
        } catch (Exception e) {
            exceptionCallback.onException(e);
        }
    }

    /** Always the form, asked to sign in afresh (prompt=login). */
    public void signinAsAnotherUser(String clientId, String scope, AccountManagerCallback<Bundle> callback,
            CompanionUtilSigninExceptionCallback exceptionCallback) {
        Bundle options = new Bundle();
        options.putString("redirect_uri", buildRedirectUri());
        options.putString("prompt", "login");
        try {
            if (prepareError != null) {
                throw prepareError;
            }
            formRequired = false;
            future = manager.signInInteractive(activity, clientId, scope, options, watchForm(callback));
        } catch (Exception e) {
            exceptionCallback.onException(e);
        }
    }

    /** An authorization code through the form, for authInfo's client id, scope, redirect URI, service entity and extra queries. */
    public void authorize(Bundle authInfo, AccountManagerCallback<Bundle> callback,
            CompanionUtilAuthorizeExceptionCallback exceptionCallback) {
        try {
            if (prepareError != null) {
                throw prepareError;
            }
            formRequired = false;
            // authInfo itself is passed as the options. A null authInfo throws here and reaches
            // the exception callback, and a missing client_id or scope is passed as null.
            future = manager.signInFromApp(activity, authInfo.getString("client_id"), authInfo.getString("scope"),
                    authInfo, watchForm(callback));
        } catch (Exception e) {
            exceptionCallback.onException(e);
        }
    }

    /** authorize, asked to sign in afresh (prompt=login). */
    public void reauthorize(Bundle authInfo, AccountManagerCallback<Bundle> callback,
            CompanionUtilAuthorizeExceptionCallback exceptionCallback) {
        // Copied so the caller's authInfo does not keep the prompt key.
        Bundle options = new Bundle(authInfo);
        options.putString("prompt", "login");
        authorize(options, callback, exceptionCallback);
    }

    public void authorizeAsAnotherUser(Bundle authInfo, AccountManagerCallback<Bundle> callback,
            CompanionUtilAuthorizeExceptionCallback exceptionCallback) {
        // Same request as reauthorize: the form with prompt=login.
        reauthorize(authInfo, callback, exceptionCallback);
    }

    /** Cancels the sign-in or authorization in progress. */
    public void cancel() {
        if (future != null) {
            // Cleared so a second cancel, or release after cancel, does nothing.
            future.cancel(true);
            future = null;
        }
    }

    /** No route of this client asks the provider app for access, so there is nothing to request. */
    public void requestAccess(int requestType) {
        CompanionUtilLogUtil.info(logTag, "requestAccess: " + requestType);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveScope(Context context, String scope) {
        // apply updates the in-memory preferences at once, so a following matchesScope sees the
        // new value before the write reaches disk.
        preferences(context).edit().putString("scope", scope).apply();
    }

    /** True when no account is saved yet or the saved one is this one. */
    public static boolean matchesScope(Context context, String scope) {
        String saved = preferences(context).getString("scope", null);
        // The comparison is exact; a null scope matches only when nothing is saved.
        return saved == null || saved.equals(scope);
    }

    public static void clearScope(Context context) {
        preferences(context).edit().remove("scope").apply();
    }
}
