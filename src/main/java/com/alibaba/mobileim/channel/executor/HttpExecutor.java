/*
 * A thread pool that wraps each Runnable passed to submit in an HttpTask, so exceptions are logged
 * rather than left in the Future. Tasks given to execute() directly are not wrapped.
 */
package com.alibaba.mobileim.channel.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class HttpExecutor extends ThreadPoolExecutor {

    final ExecutorManager manager;

    HttpExecutor(ExecutorManager manager,int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        this.manager = manager;

    }

    @Override
    public Future<?> submit(Runnable task) {
        // Because HttpTask catches everything, the returned Future completes normally with a null
        // result even when the task fails.
        return super.submit(new HttpTask(this,task));
    }
}
