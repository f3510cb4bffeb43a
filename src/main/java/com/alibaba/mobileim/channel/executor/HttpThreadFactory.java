package com.alibaba.mobileim.channel.executor;

import java.util.concurrent.ThreadFactory;

class HttpThreadFactory implements ThreadFactory{
    final ExecutorManager manager;

    HttpThreadFactory(ExecutorManager manager) {
        this.manager = manager;
    }


    @Override
    public Thread newThread(Runnable r) {
        // Every thread gets the same name, so threads cannot be told apart by name.
        return new Thread(r,"http-thread");
    }
}
