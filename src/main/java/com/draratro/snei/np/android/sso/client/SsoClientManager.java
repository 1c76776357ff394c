package com.draratro.snei.np.android.sso.client;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateFactory;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateStateId;
import com.draratro.snei.np.android.sso.client.internal.delegate.SsoDelegate;

import java.util.List;
import java.util.Set;

/**
 * The sign-on client: picks a delegate and turns its state changes into events.
 * The specs list the routes in the caller's order; {@link #prepare()} picks the first one
 * available on the phone. Results and events are delivered on the handler (the main thread when
 * none is given).
 */
public class SsoClientManager {

    /** Events handed to {@link OnExternalSsoEventListener}. */
    public enum SsoEventType {
        INSTANCE_INVALIDATED,
        ACCOUNT_SIGNED_OUT
    }

    private final Context context;
    private final List<SsoSpec> specs;
    private final OnExternalSsoEventListener listener;
    private final Handler handler;
    /**
     * Null before prepare and again after dispose; read and written only under this object's lock.
     */
    private SsoDelegate delegate = null;

    /** Invalidation, and a move from signed in to signed out, become events. */
    private final DelegateListener delegateListener = new DelegateListener() {
        @Override
        public void onStateChanged(DelegateStateId oldState, DelegateStateId newState) {
            final SsoEventType type;
            // Invalidated is checked first, so SignedIn to Invalidated reports invalidation, not a
            // sign-out.
            if (newState == DelegateStateId.Invalidated) {
                type = SsoEventType.INSTANCE_INVALIDATED;
            } else if (oldState == DelegateStateId.SignedIn && newState == DelegateStateId.SignedOut) {
                type = SsoEventType.ACCOUNT_SIGNED_OUT;
            } else {
                return;
            }
            if (listener != null) {
                // Posted rather than called, so the listener runs on the handler's thread, not the
                // thread that changed state.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSsoEvent(type, new Bundle());
                    }
                });
            }
        }
    };

    public SsoClientManager(Context context, List<SsoSpec> specs, OnExternalSsoEventListener listener,
            Handler handler) {
        // The application context, so the manager keeps no activity alive.
        this.context = context.getApplicationContext();
        this.specs = specs;
        this.listener = listener;
        // With no handler given, results and events go to the main looper.
        this.handler = handler != null ? handler : new Handler(context.getMainLooper());
    }

    /** With isAll the permissions of every route, else those of the route that will be picked. */
    public Set<String> getRequiredPermissions(boolean isAll) {
        // Not synchronized; it reads only the specs, never the delegate.
        return DelegateFactory.requiredPermissions(context, specs, isAll);
    }

    public synchronized void prepare() throws InsufficientApkCapabilityException,
            InsufficientRuntimePermissionException, InvalidSsoTypeException {
        // A second prepare keeps the delegate already picked. After dispose, prepare picks again
        // from the specs.
        if (delegate == null) {
            delegate = new DelegateFactory().selectDelegate(context, delegateListener, specs);
        }
    }

    /** The picked route, or null before {@link #prepare()}. */
    public synchronized SsoType getSsoType() {
        return delegate != null ? delegate.getType() : null;
    }

    private synchronized SsoDelegate getDelegate() throws InvalidInstanceException {
        if (delegate == null) {
            // Before prepare or after dispose, every sign-in call fails here.
            throw new InvalidInstanceException();
        }
        return delegate;
    }

    /** Sign-in without form; a bundle with KEY_INTENT tells that the form is needed. */
    public AccountManagerFuture<Bundle> signIn(Activity activity, String clientId, String scope, Bundle options,
            AccountManagerCallback<Bundle> callback) throws InvalidInstanceException {
        // No account name or client secret. notifyAuthFailure is always true, so a missing token
        // comes back with the form intent.
        return getDelegate().signIn(activity, null, clientId, null, scope, options, callback, handler, true);
    }

    /** Sign-in with the form. */
    public AccountManagerFuture<Bundle> signInInteractive(Activity activity, String clientId, String scope,
            Bundle options, AccountManagerCallback<Bundle> callback) throws InvalidInstanceException {
        // No account type, name or secret; scope is passed in the addScope position.
        return getDelegate().signInInteractive(activity, null, null, clientId, null, scope, options, callback,
                handler);
    }

    /** An authorization code for the app, through the form. */
    public AccountManagerFuture<Bundle> signInFromApp(Activity activity, String clientId, String scope,
            Bundle options, AccountManagerCallback<Bundle> callback) throws InvalidInstanceException {
        // webAppFlag is always true, so the browser route answers with an authorization code;
        // addScope is null.
        return getDelegate().signInFromApp(true, activity, null, clientId, null, scope, null, options, callback,
                handler);
    }

    public synchronized void dispose() {
        if (delegate != null) {
            delegate.dispose();
            // Cleared after dispose, so later calls throw InvalidInstanceException until prepare
            // runs again.
            delegate = null;
        }
    }
}
