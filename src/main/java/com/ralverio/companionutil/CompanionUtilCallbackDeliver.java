/*
 * Delivers result codes to a listener on the thread that created the deliverer, by posting them
 * through a Handler instead of calling the listener directly.
 */
package com.ralverio.companionutil;

import android.os.Handler;

class CompanionUtilCallbackDeliver  {
    private final ICompanionUtilManagerOnCallbackListener callback;
    private final Handler handler;

    CompanionUtilCallbackDeliver(ICompanionUtilManagerOnCallbackListener callback) {
        this.callback = callback;
        this.handler = new Handler();
    }

    /**
     * With a null listener nothing is posted and the code is dropped.
     */
    void dispatchResult(final int resultCode) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    callback.resultCallback(resultCode);
                }
            });
        }
    }
}
