package com.draratro.snei.np.android.sso.client.internal.delegate.browser;

import android.accounts.AccountManagerCallback;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.draratro.snei.np.android.sso.client.internal.callback.CallbackRequest;
import com.draratro.snei.np.android.sso.client.internal.delegate.state.DelegateStateMachine;
import com.draratro.snei.np.android.sso.client.internal.receiver.PendingReceiverHolder;
import com.draratro.snei.np.android.sso.client.internal.util.ActivityResponseReceiver;
import com.draratro.snei.np.android.sso.share.data.CommonReasonCode;
import com.draratro.snei.np.android.sso.share.oauth.exception.AccountWebAppException;
import com.draratro.snei.np.android.sso.share.oauth.exception.NpamReasonCodeException;
import com.draratro.snei.np.android.sso.share.oauth.exception.VersaException;
import com.draratro.snei.np.android.sso.share.util.FindBugsUtils;
import com.draratro.snei.np.android.sso.share.util.NpLog;

/**
 * This is an abstract class to execute a process on Activity. Its main purpose is to launch the Activity
 * and to wait until the Activity returns the result.
 *
 * @param <V> Result type
 */
public abstract class ActivityLaunchDelegate<V> extends CallbackRequest<V> {
    /** Lock object to communicate with background thread. */
    private final Object lock = new Object();

    /**
     * Handler bound to the main looper of the given context, so the response receiver is driven on
     * the UI thread while the calling thread blocks on the lock.
     */
    private final Handler mainHandler;

    public ActivityLaunchDelegate(final Context context, final AccountManagerCallback<V> callback, final Handler
            handler) {
        super(callback, handler);

        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * This method launches the Activity and wait until the Activity returns the result.
     *
     * @param activity  running activity.
     * @param cls       Activity class.
     * @param uri       An input Uri passed to the Activity.
     * @return A bundle returned by the Activity
     * @throws OperationCanceledException in the library error or the general error in Android Framework.
     * @throws NpamReasonCodeException the error code other than the general error code.
     */
    public Bundle launchActivityForResult(final Activity activity, final Class<? extends Activity> cls,
                               final Uri uri) throws OperationCanceledException, NpamReasonCodeException {

        final ActivityResponseReceiver receiver = new ActivityResponseReceiver(mainHandler, lock);

        final PendingReceiverHolder holder = PendingReceiverHolder.getInstance();

        try {
            // The lock is held from registration until the wait, so the receiver cannot notify
            // before this thread is waiting on the same lock.
            synchronized (lock) {
                final Intent intent = new Intent(activity, cls);
                intent.putExtra("EGH", true);
                intent.putExtra("GnH", uri.toString());
                try {
                    // Registration comes before starting the activity so a result delivered at
                    // once still finds the receiver.
                    holder.register(receiver);
                    activity.startActivity(intent);
                } catch (final RuntimeException e) {
                    NpLog.warn(ActivityLaunchDelegate.class.getSimpleName(), "Caught the exception. %s: %s",
                            e.getClass().getSimpleName(), e.getMessage());
                    // Any runtime failure while registering or starting the activity is reported
                    // as a cancellation, not passed through.
                    throw new OperationCanceledException(e);
                }
                // Releases the lock and blocks this thread until the receiver notifies it; must
                // not run on the main thread, which the receiver needs.
                FindBugsUtils.waitOn(lock);
            }
        } catch (final InterruptedException e) {
            // An interrupt while waiting is treated as a user cancellation.
            throw new OperationCanceledException();
        } finally {
            // Runs on every path, including exceptions, so the holder never keeps this receiver
            // after the call ends.
            holder.unregister();
        }

        // Any result code other than RESULT_CANCELED counts as success and returns the bundle as
        // is.
        if (receiver.getResultCode().intValue() != Activity.RESULT_CANCELED) {
            return receiver.getResultData();
        } else {
            if (receiver.getResultData().containsKey("pD3")) {
                final int reasonCode = receiver.getResultData().getInt("pD3");
                // Common reason codes become a plain cancellation; only other codes surface as
                // NpamReasonCodeException.
                if (CommonReasonCode.isCommon(reasonCode)) {
                    throw new OperationCanceledException();
                } else {
                    throw new NpamReasonCodeException(reasonCode);
                }
            } else {
                throw new OperationCanceledException();
            }
        }
    }

    @Override
    protected abstract V runRequest(DelegateStateMachine session)
            throws OperationCanceledException, AccountWebAppException, NpamReasonCodeException, VersaException;
}
