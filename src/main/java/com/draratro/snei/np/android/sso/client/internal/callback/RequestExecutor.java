/*
 * submit wraps each Request in a Task, queues it and attaches an AccountFuture to the request.
 * Task.call runs prepare and execute and sends the outcome to succeed or fail. The tasks map is
 * guarded by its own monitor and holds each task until its call removes it, so cancelAll reaches
 * only requests that are still queued or running. After cancelAll the executor is shut down, and
 * any later submit is rejected by it.
 */
package com.draratro.snei.np.android.sso.client.internal.callback;

import android.annotation.SuppressLint;

import com.draratro.snei.np.android.sso.client.internal.delegate.state.DelegateStateMachine;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs requests one at a time on a single worker thread and keeps the unfinished ones so they can
 * all be cancelled together, which also ends the worker thread.
 */
public class RequestExecutor {
	private final DelegateStateMachine session;
	@SuppressLint("UseSparseArrays")
	private final HashMap<Integer, Task<?>> tasks = new HashMap<Integer, Task<?>>();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public RequestExecutor(DelegateStateMachine session) {
		this.session = session;
	}

	public <V> AccountFuture<V> submit(Request<V> request) {
		synchronized (tasks) {
			Task<V> task = new Task<V>(request);
			Future<V> future = executor.submit(task);
			request.setPendingFuture(new AccountFuture<V>(future));
			// The key is the task's identity hash, since Task does not override hashCode, so
			// remove(hashCode()) inside call finds the same entry.
			tasks.put(task.hashCode(), task);
		}
		return request.getFuture();
	}

	public void cancelAll(boolean mayInterruptIfRunning) {
		synchronized (tasks) {
			for (Map.Entry<Integer, Task<?>> entry : tasks.entrySet()) {
				AccountFuture<?> future = entry.getValue().getRequest().getFuture();
				if (future != null) {
					future.cancel(mayInterruptIfRunning);
				}
			}
			tasks.clear();
			executor.shutdown();
		}
	}

	private final class Task<V> implements Callable<V> {
		private final Request<V> request;

		public Task(Request<V> request) {
			this.request = request;
		}

		public Request<V> getRequest() {
			return request;
		}

		@Override
		public V call() {
			try {
				V result;
				try {
					request.prepare(session);
					result = request.execute(session);
				} catch (Throwable cause) {
					synchronized (tasks) {
						tasks.remove(hashCode());
					}
					if (cause != null) {
						if (cause instanceof Exception) {
							// A null from fail means the original exception is rethrown, so get()
							// reports it wrapped in an ExecutionException.
							result = request.fail(session, (Exception) cause);
							if (result == null) {
								throw (Exception) cause;
							}
						} else {
							// Errors and other non-Exception throwables bypass fail, so
							// allowMainThread is not set for them.
							throw new ExecutionException(cause);
						}
					} else {
						result = request.succeed(session, null);
					}
					return result;
				}
				synchronized (tasks) {
					tasks.remove(hashCode());
				}

				return request.succeed(session, result);

			} catch (Throwable t) {

				// rethrow lets call throw checked exceptions without declaring them. The Future
				// then stores them as the cause of an ExecutionException, which AccountFuture maps
				// to its own exceptions.
				throw rethrow(t);
			}
		}

		// Rethrows any throwable without declaring it in the signature.
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
			throw (T) t;
		}
	}
}
