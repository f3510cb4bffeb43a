/*
 * Adds three ways to run a Runnable: on the shared pool with a Future, on a new thread, or on the
 * shared pool without a Future.
 */
package com.alibaba.mobileim.channel.executor;

public interface TaskRunner extends com.alibaba.mobileim.channel.threadpool.AsyncTask2 {

    public TaskRunner submit2(Runnable r);

    public void runLocal(Runnable r);

    public void execute2(Runnable r);
}
