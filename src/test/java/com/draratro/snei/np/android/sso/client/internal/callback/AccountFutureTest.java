/*
 * Checks that AccountFuture.getResult, called on the main thread before its task has run, throws
 * IllegalStateException without cancelling the future. After the task runs and allowMainThread is
 * called, getResult returns the task's value.
 */
package com.draratro.snei.np.android.sso.client.internal.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Waiting for a sign-on result on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class AccountFutureTest {
    @Test
    public void waitingOnTheMainThreadBeforeTheResultIsRefusedAndTheTaskGoesOn() throws Exception {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                return "signed in";
            }
        });
        AccountFuture<String> future = new AccountFuture<String>(task);
        try {
            future.getResult();
            throw new AssertionError("waited");
        } catch (IllegalStateException e) {
            assertFalse(future.isCancelled());
        }
        // The task runs on this same thread, so its result is ready before the second getResult.
        task.run();
        future.allowMainThread();
        assertEquals("signed in", future.getResult());
    }
}
