package com.alibaba.sdk.android.rpc;

import com.alibaba.sdk.android.rpc.model.RpcRequest;

/**
 * Calls a remote service through the SDK's gateway; blocks, so call it off the main thread.
 */
public interface RpcService {

    /** The gateway's JSON reply: code, message and data. */
    String invoke(RpcRequest request);
}
