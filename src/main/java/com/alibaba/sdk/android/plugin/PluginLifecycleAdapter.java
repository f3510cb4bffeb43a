package com.alibaba.sdk.android.plugin;

import com.alibaba.sdk.android.app.AppContext;

/**
 * A plug-in that AlibabaSDK starts at init, on the SDK's thread; it registers its services with
 * the AppContext.
 */
public interface PluginLifecycleAdapter {

    /**
     * A runtime exception here ends init with onFailure, and later plug-ins do not start.
     */
    void start(AppContext appContext, PluginContext pluginContext);
}
