/*
 * Each sign-in call and verifyAccount forwards only its callback and handler to submitUnsupported
 * and ignores the activity, account, client and scope arguments. submitUnsupported first calls
 * ensureValid, so a call on an instance no longer valid can fail with InvalidInstanceException
 * before anything is queued. After that it submits one request through submitRequest, whose
 * runRequest raises the unsupported-operation error.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate.accountmanager;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.snei.np.android.sso.client.InvalidInstanceException;
import com.draratro.snei.np.android.sso.client.SsoType;
import com.draratro.snei.np.android.sso.client.internal.delegate.BaseDelegate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateCandidate;
import com.draratro.snei.np.android.sso.client.internal.delegate.DelegateListener;
import com.draratro.snei.np.android.sso.client.internal.delegate.state.DelegateStateMachine;

import java.io.IOException;
import java.util.List;

/**
 * Delegate of the account-manager route. Built only when the provider app is on the phone; this
 * client has no protocol for that app, so every call ends with "unsupported operation" (error
 * code 6), which the future reports as an AuthenticatorException.
 */
public final class AccountManagerDelegate extends BaseDelegate {

    public AccountManagerDelegate(Context context, List<DelegateCandidate> candidates, int candIndex,
            DelegateListener listener) {
        super(context, candidates, candIndex, listener);
    }

    /**
     * Generic in V so the same request body serves the Bundle futures of sign-in and the Boolean
     * future of verifyAccount.
     */
    private <V> AccountManagerFuture<V> submitUnsupported(AccountManagerCallback<V> callback, Handler handler)
            throws InvalidInstanceException {
        ensureValid();
        // The given handler passes through resolveHandler before the request is built, as in the
        // browser route.
        return submitRequest(new BaseAccountManagerDelegate<V>(getAppContext(), callback, resolveHandler(handler)) {
            // Empty, so no delegate state is rejected here, unlike the browser route, which
            // refuses Invalidated and Disposed.
            @Override
            protected void validate(DelegateStateMachine session) {
            }

            @Override
            protected V onError(DelegateStateMachine session, Exception e) {
                // Returns null for every exception; no error bundle is built here, unlike the
                // browser route, which turns a reason code into one.
                return null;
            }

            @Override
            protected V onResult(DelegateStateMachine session, V result) {
                // A result is passed on unchanged and causes no state transition.
                return result;
            }

            @Override
            protected V runRequest(DelegateStateMachine session) throws AuthenticatorException, OperationCanceledException,
                    IOException {
                // AccountManager's error code 6 is ERROR_CODE_UNSUPPORTED_OPERATION, which the
                // future reports as an AuthenticatorException.
                raiseError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "The account manager route is not available.");
                return null;
            }
        });
    }

    @Override
    public SsoType getType() {
        // SsoClientManager.getSsoType reports this value once prepare has picked this route.
        return SsoType.ACCOUNT_MANAGER;
    }

    @Override
    public AccountManagerFuture<Bundle> signIn(Activity activity, String accountName, String clientId,
            String clientSecret, String scope, Bundle options, AccountManagerCallback<Bundle> callback,
            Handler handler, boolean notifyAuthFailure) throws InvalidInstanceException {
        // Only the callback and handler reach the request; the sign-in arguments are not read.
        return submitUnsupported(callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> signInInteractive(Activity activity, String accountType, String accountName,
            String clientId, String clientSecret, String addScope, Bundle options,
            AccountManagerCallback<Bundle> callback, Handler handler) throws InvalidInstanceException {
        // Sign-in with the form fails the same way.
        return submitUnsupported(callback, handler);
    }

    @Override
    public AccountManagerFuture<Bundle> signInFromApp(boolean webAppFlag, Activity activity, String accountName,
            String clientId, String clientSecret, String scope, String addScope, Bundle options,
            AccountManagerCallback<Bundle> callback, Handler handler) throws InvalidInstanceException {
        // The webAppFlag choice between a code and a token makes no difference here.
        return submitUnsupported(callback, handler);
    }

    @Override
    public AccountManagerFuture<Boolean> verifyAccount(Activity activity, String accountName, String password,
            AccountManagerCallback<Boolean> callback, Handler handler) throws InvalidInstanceException {
        // The Boolean future fails with the same error code as the Bundle futures.
        return submitUnsupported(callback, handler);
    }
}
