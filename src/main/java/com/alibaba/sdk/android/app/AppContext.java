package com.alibaba.sdk.android.app;

import android.content.Context;

import com.alibaba.sdk.android.Environment;
import com.alibaba.sdk.android.runtime.SdkGlobals;

import java.util.Map;

/**
 * What the SDK hands its plug-ins: the application, the environment chosen before start, and the
 * service registry.
 */
public class AppContext {

    /**
     * Fixed when made, so setEnvironment after init does not change it.
     */
    private final Environment environment;

    public AppContext(Environment environment) {
        this.environment = environment;
    }

    public Context getAndroidContext() {
        // Read at each call, so the context of a later asyncInit is seen.
        return SdkGlobals.appContext;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /** The application's package name identifies the app to the services. */
    public String getAppKey() {
        // Needs asyncInit to have set the application context.
        return SdkGlobals.appContext.getPackageName();
    }

    public void registerService(Class<?>[] types, Object service, Map<String, String> params) {
        SdkGlobals.registry.registerService(types, service, params);
    }

    public <T> T getService(Class<T> type, Map<String, String> params) {
        return SdkGlobals.registry.getService(type, params);
    }
}
