/*
 * Sits in front of the plain HTTP client as a process-wide singleton. Before each call it makes
 * sure a session exists by running the handshake on one background thread. It then stamps the
 * session ID on the request and encrypts the payload before handing the request on. The handshake
 * provider is given the plain client, so its own cert and init calls skip this preparation and
 * cannot recurse into it.
 */
package com.alibaba.cchannel.rpc;

import android.content.Context;

import com.alibaba.cchannel.CloudChannelInitializeProvider;
import com.alibaba.cchannel.Platform;
import com.alibaba.cchannel.core.security.SecurityBoxImpl;
import com.alibaba.cchannel.rpc.impl.HTTPBasedRPCServiceClient;
import com.alibaba.cchannel.security.encryption.SecurityBox;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 云通道的服务调用客户端: 调用前确保通道已初始化 (会话 ID), 并用种子密钥加密请求数据;
 * 异步调用遇到 INVALID_SID 时重新初始化并重试一次.
 */
public class DefaultRPCServiceClient implements RPCServiceClient {

    /**
     * Set once by the Context overload and read by both getInstance methods under the class lock.
     */
    private static DefaultRPCServiceClient instance;

    private final SecurityBox securityBox;

    private final RPCServiceClient rpcClient;

    private final CloudChannelInitializeProvider provider;

    /** 初始化逐个执行 */
    private final ExecutorService initExecutor = Executors.newSingleThreadExecutor();

    private DefaultRPCServiceClient(Context context) {
        this.securityBox = new SecurityBoxImpl(context, Platform.CCP, null);
        this.rpcClient = new HTTPBasedRPCServiceClient();
        this.provider = new CloudChannelInitializeProvider(securityBox, rpcClient);
    }

    public static synchronized DefaultRPCServiceClient getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton never holds on to a shorter-lived
            // Activity or Service context.
            instance = new DefaultRPCServiceClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the client the channel service made, or null while it has not started.
     */
    public static synchronized DefaultRPCServiceClient getInstance() {
        return instance;
    }

    RPCServiceClient getRpcClient() {
        return rpcClient;
    }

    /**
     * A request that already went out with a session id is being resent after INVALID_SID, so the
     * channel is initialised anew; otherwise the current session is kept.
     */
    void doPreRPC(ServiceRequest request) throws Exception {
        boolean force = request.getSid() != null;
        // Waits up to 60 seconds for the queued handshake; a timeout, a failed handshake or an
        // interruption makes this method throw.
        String sid = (String) initExecutor.submit(new CloudInitCallable(this, provider, force)).get(60, TimeUnit.SECONDS);
        request.setSid(sid);
        // Encryption always starts from the plain payload, so a resent request does not encrypt
        // its earlier ciphertext a second time.
        request.setBody(securityBox.encryptPayload(request.getPayload()));
    }

    @Override public ServiceResponse call(ServiceRequest request) throws ServiceInvokeException {
        try {
            doPreRPC(request);
        } catch (Exception e) {
            // A handshake that times out gives type TIMEOUT here, while one that fails inside
            // arrives wrapped in ExecutionException and so gets UNKNOWN.
            throw new ServiceInvokeException(e);
        }
        return rpcClient.call(request);
    }

    @Override public void call(ServiceRequest request, ServiceRequestCallback callback) {
        try {
            // Preparation runs on the caller's thread and can block for up to 60 seconds before
            // anything is sent.
            doPreRPC(request);
        } catch (Exception e) {
            // Preparation errors use the same mapping as the synchronous path; the callback runs
            // on this thread, and the request is never sent.
            callback.onFailed(new ServiceInvokeException(e));
            return;
        }
        rpcClient.call(request, new RetryOnInvalidSidCallback(this, callback, request));
    }
}
