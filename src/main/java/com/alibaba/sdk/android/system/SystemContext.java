package com.alibaba.sdk.android.system;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.executor.ExecutorService;
import com.alibaba.sdk.android.runtime.SdkGlobals;

/**
 * The SDK's context and executor for its own services; sdkContext is set when AlibabaSDK starts.
 */
public final class SystemContext {

    /**
     * null until init runs; volatile so other threads see it once set.
     */
    public static volatile AppContext sdkContext;

    /**
     * Taken from SdkGlobals.executor when this class loads.
     */
    public static final ExecutorService executorService = SdkGlobals.executor;

    private SystemContext() {
    }
}
