package com.alibaba.mobileim.channel.executor;

import java.util.concurrent.ExecutorService;

/**
 * Gives task runners access to a shared executor and a way to shut it down.
 */
public interface ExecutorProvider {


    public void shutdown();

    public ExecutorService getExecutor();
}
