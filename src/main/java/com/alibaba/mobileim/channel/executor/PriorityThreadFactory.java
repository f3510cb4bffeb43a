/*
 * Creates every priority pool thread with the same name, "priority-thread".
 */
package com.alibaba.mobileim.channel.executor;

import java.util.concurrent.ThreadFactory;

class PriorityThreadFactory implements ThreadFactory {
    final ExecutorManager manager;

    PriorityThreadFactory(ExecutorManager manager) {
        this.manager = manager;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r,"priority-thread");
    }
}
