package com.alibaba.sdk.android.rpc.model;

import java.util.Map;

/**
 * A call of a remote service: its name, version and parameters.
 */
public class RpcRequest {

    /**
     * Appended to the gateway url after "/".
     */
    public String target;
    public String version;
    public Map<String, String> params;
}
