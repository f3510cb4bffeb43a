/*
 * Runs Task callables on a cached thread pool, which reuses idle threads and creates new ones as
 * needed. It offers two modes: a blocking run capped at thirty seconds, and a fire-and-forget run
 * whose outcome is posted to a Handler's thread.
 */
package com.alibaba.cchannel.core.task;

import android.os.Handler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 在线程池中执行任务; 同步执行有超时, 异步执行的结果经 Handler 回调
 */
public class TaskExecutor {

    private static final long TIMEOUT_SECONDS = 30;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * A failure of the task itself arrives as RunnableException whose cause is the task's own
     * exception, not the ExecutionException wrapper.
     */
    public <T> T execute(Task<T> task) throws TimeoutException, RunnableException {
        Future<T> future = executor.submit(task);
        try {
            return future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw new RunnableException(e.getCause());
        } catch (InterruptedException e) {
            // Cancelling with interruption keeps the worker from running on after the caller gives
            // up, provided the task reacts to interrupts.
            future.cancel(true);
            throw new RunnableException(e);
        } catch (TimeoutException e) {
            future.cancel(true);
            // The original TimeoutException is rethrown so callers can tell a timeout apart from a
            // task failure.
            throw e;
        }
    }

    /**
     * No timeout applies here; Exceptions from the task are caught, and either outcome is
     * delivered on the Handler's thread.
     */
    public <T> void executeAsync(final Handler handler, final Task<T> task, final TaskCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override public void run() {
                try {
                    final T result = task.call();
                    handler.post(new Runnable() {
                        @Override public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            callback.onFailed(e);
                        }
                    });
                }
            }
        });
    }
}
