package com.alibaba.sdk.android.plugin;

/**
 * What a plug-in gets beside the AppContext: its own configurations.
 */
public class PluginContext {

    private final PluginConfigurations configurations;

    public PluginContext(PluginConfigurations configurations) {
        // AlibabaSDK makes one for each plug-in as it starts.
        this.configurations = configurations;
    }

    public PluginConfigurations getPluginConfigurations() {
        return configurations;
    }
}
