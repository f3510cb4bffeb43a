/*
 * Lazily creates one process-wide pair of thread pools: a two-thread scheduled pool and an HTTP
 * pool. Only the HTTP pool is exposed through ExecutorProvider. Both pools wrap tasks passed to
 * submit(Runnable) so that exceptions are logged.
 */
package com.alibaba.mobileim.channel.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ExecutorManager implements ExecutorProvider {
    private ScheduledExecutorService scheduledPool;
    private ExecutorService httpPool;
    private static ExecutorManager instance;

    private LinkedBlockingQueue<Runnable> queue;

    /**
     * Synchronized, so concurrent first calls create and initialize only one instance.
     */
    public synchronized  static ExecutorManager getInstance(){
        if(instance == null){
            instance = new ExecutorManager();
            instance.init();
        }
        return instance;
    }



    public void init() {
        scheduledPool = new PriorityExecutor(this,2, new PriorityThreadFactory(this));
        queue = new LinkedBlockingQueue<Runnable>();
        // The pool starts 6 core threads and allows up to 30, and idle extra threads stop after 30
        // seconds. ThreadPoolExecutor adds threads beyond the core only when its queue is full,
        // and this unbounded queue never fills.
        httpPool = new HttpExecutor(this, 6, 30, 30, TimeUnit.SECONDS,queue,  new HttpThreadFactory(this));

    }


    @Override
    public void  shutdown(){
        if(scheduledPool != null) {
            scheduledPool.shutdown();
        }

        // Clearing the queue before the pool shuts down drops tasks that are waiting but not
        // started; running tasks still finish.
        if(queue != null){
            queue.clear();
        }

        if(httpPool != null){
            httpPool.shutdown();
        }
    }


    @Override
    public ExecutorService getExecutor(){
        return  httpPool;
    }


}
