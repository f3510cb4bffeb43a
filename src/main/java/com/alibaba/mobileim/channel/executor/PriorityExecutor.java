/*
 * A scheduled pool whose submit(Runnable) wraps tasks in PriorityTask so exceptions are logged.
 * Tasks given to the schedule methods directly are not wrapped.
 */
package com.alibaba.mobileim.channel.executor;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

class PriorityExecutor extends ScheduledThreadPoolExecutor {
    final ExecutorManager manager;

    PriorityExecutor(ExecutorManager manager, int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
        this.manager = manager;
    }

    @Override
    public Future<?> submit(Runnable task) {
        return super.submit(new PriorityTask(this,task));
    }
}
