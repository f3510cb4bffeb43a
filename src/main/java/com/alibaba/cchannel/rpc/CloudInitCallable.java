/*
 * Wraps a provider's init call, passing the stored force flag, so it can be run as a Callable
 * whose result is whatever init returns.
 */
package com.alibaba.cchannel.rpc;

import com.alibaba.cchannel.CloudChannelInitializeProvider;

import java.util.concurrent.Callable;

/**
 * 调用初始化提供者的 init 方法.
 */
final class CloudInitCallable implements Callable{

    DefaultRPCServiceClient client;

    CloudChannelInitializeProvider provider;

    boolean force;

    CloudInitCallable(DefaultRPCServiceClient client,CloudChannelInitializeProvider provider, boolean force) {
        this.client = client;
        this.provider = provider;
        this.force = force;
    }

    @Override
    public final Object call() {
        return this.provider.init(this.force);
    }
}
