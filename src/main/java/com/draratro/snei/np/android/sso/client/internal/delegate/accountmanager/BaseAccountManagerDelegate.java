/*
 * Base class for account-manager requests that report through CallbackRequest. It keeps the
 * Context from which getAccountManager looks up the platform AccountManager.
 */
package com.draratro.snei.np.android.sso.client.internal.delegate.accountmanager;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.os.Handler;

import com.draratro.snei.np.android.sso.client.internal.callback.CallbackRequest;

public abstract class BaseAccountManagerDelegate<V> extends CallbackRequest<V> {
    private final Context context;

    public BaseAccountManagerDelegate(Context context, AccountManagerCallback<V> callback, Handler handler) {
        super(callback, handler);
        this.context = context;
    }

    /**
     * Looks up the AccountManager on each call instead of caching it.
     */
    public AccountManager getAccountManager() {
        return AccountManager.get(context);
    }
}
