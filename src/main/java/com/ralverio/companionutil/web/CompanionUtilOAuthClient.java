package com.ralverio.companionutil.web;

import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.snei.np.android.sso.client.OnExternalSsoEventListener;
import com.draratro.snei.np.android.sso.client.SsoType;
import com.ralverio.companionutil.CompanionUtilAuthorizeExceptionCallback;
import com.ralverio.companionutil.CompanionUtilSigninExceptionCallback;

import java.util.Collections;
import java.util.Set;

/**
 * The library's one sign-on client (SKELETON: signatures agreed between the parts; bodies are
 * filled by the sign-in work).
 * authInfo is the Bundle that CompanionUtilStoreInitialInfo.getAuthInfo() returns.
 */
public enum CompanionUtilOAuthClient {
    INSTANCE;

    public void initialize(Context context, OnExternalSsoEventListener listener, Handler handler, int type) {
    }

    public void reset() {
    }

    public void release() {
    }

    public SsoType getSsoType() {
        return null;
    }

    public static boolean isValidExtras(Bundle extras) {
        return false;
    }

    public Set<String> getRequiredPermissions(Activity activity) {
        return Collections.emptySet();
    }

    public void prepare(Activity activity) {
    }

    public void signin(String clientId, String scope, AccountManagerCallback<Bundle> callback,
            CompanionUtilSigninExceptionCallback exceptionCallback) {
    }

    public void signinAsAnotherUser(String clientId, String scope, AccountManagerCallback<Bundle> callback,
            CompanionUtilSigninExceptionCallback exceptionCallback) {
    }

    public void authorize(Bundle authInfo, AccountManagerCallback<Bundle> callback,
            CompanionUtilAuthorizeExceptionCallback exceptionCallback) {
    }

    public void reauthorize(Bundle authInfo, AccountManagerCallback<Bundle> callback,
            CompanionUtilAuthorizeExceptionCallback exceptionCallback) {
    }

    public void authorizeAsAnotherUser(Bundle authInfo, AccountManagerCallback<Bundle> callback,
            CompanionUtilAuthorizeExceptionCallback exceptionCallback) {
    }

    public void cancel() {
    }

    public void requestAccess(int requestType) {
    }

    public static void saveScope(Context context, String scope) {
    }

    public static boolean matchesScope(Context context, String scope) {
        return false;
    }

    public static void clearScope(Context context) {
    }
}
