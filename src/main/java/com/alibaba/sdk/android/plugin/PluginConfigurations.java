package com.alibaba.sdk.android.plugin;

import java.util.Map;

/**
 * A plug-in's properties, as AlibabaSDK.setProperty set them under the plug-in's name.
 */
public class PluginConfigurations {

    private final Map<String, String> properties;

    public PluginConfigurations(Map<String, String> properties) {
        // The group's own map, so later setProperty calls show here.
        this.properties = properties;
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        String value = properties.get(key);
        // Any value but "true" (in any case) reads as false; an absent key gives the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
