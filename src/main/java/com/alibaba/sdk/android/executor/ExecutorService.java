package com.alibaba.sdk.android.executor;

import android.os.Looper;

/**
 * The SDK's own background thread, and the way back to the main thread.
 */
public interface ExecutorService {

    /** Looper of the SDK's background thread; location updates are delivered on it. */
    Looper getDefaultLooper();

    /** Runs the task on the SDK's background thread. */
    void postTask(Runnable task);

    /** Runs the task on the main thread. */
    void postUITask(Runnable task);
}
