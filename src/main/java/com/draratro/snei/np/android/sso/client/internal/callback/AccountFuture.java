package com.draratro.snei.np.android.sso.client.internal.callback;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A delegate to unwrap the result onto the calling thread and provide
 * synchronous behavior on demand. The functions in this class cannot be called
 * from UI thread by default (see allowMainThread()).
 */
public class AccountFuture<V> implements AccountManagerFuture<V> {

	private final Future<V> future;
	private boolean mainThreadAllowed = false;

	public AccountFuture(Future<V> future) {
		this.future = future;
	}

	public void allowMainThread() {
		// This function should be invoked when the future is done.
		this.mainThreadAllowed = true;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}

	/**
	 * Blocks for the task's result and maps task failures onto the AccountManager exception types.
	 * A null timeoutMs waits without limit.
	 */
	private V awaitResult(Long timeoutMs, TimeUnit timeUnit) throws AuthenticatorException, OperationCanceledException,
			IOException {
		// Until succeed or fail has called allowMainThread, waiting on the main looper throws,
		// because the result may be far off; the task is left running.
		if (!mainThreadAllowed) {
			Looper mainLooper = Looper.getMainLooper();
			Looper currentLooper = Looper.myLooper();

			if (mainLooper.equals(currentLooper)) {
				final String APP_ERR_SHOULD_BLOCK_RUN_ON_OTHER_THREAD = "calling this from your main thread can lead to blocking";
				throw new IllegalStateException(APP_ERR_SHOULD_BLOCK_RUN_ON_OTHER_THREAD);
			}
		}
		try {
			if (timeoutMs != null)
				return future.get(timeoutMs.longValue(), timeUnit);
			else
				return future.get();
		} catch (CancellationException e) {
			throw new OperationCanceledException();
		} catch (TimeoutException e) {
			// fall through
		} catch (InterruptedException e) {
			// fall through
		} catch (IllegalStateException e) {
			// fall through

		} catch (ExecutionException e) {

			Throwable cause = e.getCause();

			if (cause instanceof CancellationException) {
				throw new OperationCanceledException();

			} else if (cause instanceof IOException) {
				throw (IOException) cause;

			} else if (cause instanceof UnsupportedOperationException) {
				throw new AuthenticatorException(cause);

			} else if (cause instanceof AuthenticatorException) {
				throw (AuthenticatorException) cause;

			} else if (cause instanceof Error) {
				throw (Error) cause;

			} else if (cause instanceof OperationCanceledException) {
				throw (OperationCanceledException) cause;

			} else if (cause instanceof IllegalArgumentException) {
				// Error code 7 from raiseError arrives here as IllegalArgumentException and is
				// reported as a cancellation.
				throw new OperationCanceledException(cause);
			} else if (cause instanceof IllegalStateException) {
				throw new OperationCanceledException(cause);

			} else if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			} else {
				throw new IllegalStateException(cause);
			}

		} finally {
			// Every exit after the wait, including a timeout, cancels the task, so a timed-out future
			// cannot be waited on again.
			cancel(true);
		}
		throw new OperationCanceledException();
	}

	@Override
	public V getResult() throws OperationCanceledException, IOException, AuthenticatorException {
		return awaitResult(null, null);
	}

	@Override
	public V getResult(long theTimeout, TimeUnit timeUnit) throws OperationCanceledException, IOException,
			AuthenticatorException {
		return awaitResult(Long.valueOf(theTimeout), timeUnit);
	}

	@Override
	public boolean isCancelled() {
		return future.isCancelled();
	}

	@Override
	public boolean isDone() {
		return future.isDone();
	}
}
