package com.alibaba.sdk.android;

/**
 * SDK-wide settings.
 */
public final class ConfigManager {

    /** Version of the remote services an RpcRequest calls. */
    public static final String HSF_SERVICE_VERSION = "1.0.0";

    private ConfigManager() {
    }
}
