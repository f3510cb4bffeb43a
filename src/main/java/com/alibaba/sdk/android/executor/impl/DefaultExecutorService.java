/*
 * Background tasks go to a Handler on the started HandlerThread, and UI tasks go to a Handler
 * bound to the main looper.
 */
package com.alibaba.sdk.android.executor.impl;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.sdk.android.executor.ExecutorService;

/**
 * One HandlerThread runs the SDK's tasks in the order posted.
 */
public class DefaultExecutorService implements ExecutorService {

    private final HandlerThread thread = new HandlerThread("AlibabaSDK");
    private final Handler handler;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public DefaultExecutorService() {
        // This must come before getLooper, which returns null for a thread that has not started
        // and otherwise waits until the looper is ready.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public Looper getDefaultLooper() {
        return thread.getLooper();
    }

    @Override
    public void postTask(Runnable task) {
        handler.post(task);
    }

    @Override
    public void postUITask(Runnable task) {
        uiHandler.post(task);
    }
}
