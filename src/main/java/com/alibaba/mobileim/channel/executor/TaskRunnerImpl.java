/*
 * Runs tasks on the HTTP pool of the ExecutorManager singleton, or on a new thread. Instances come
 * only from create(), which links them to that shared pool.
 */
package com.alibaba.mobileim.channel.executor;

import com.alibaba.mobileim.channel.util.WxLog;

import java.util.concurrent.Future;

public class TaskRunnerImpl implements TaskRunner {
    private final static String TAG = TaskRunnerImpl.class.getSimpleName();


    /**
     * Holds only the Future of the most recent submit2 call; each call replaces it.
     */
    private Future lastFuture;

    private ExecutorProvider executorProvider;

    private TaskRunnerImpl(){

    }

    public static TaskRunner create(){
        TaskRunnerImpl manager = new TaskRunnerImpl();
        manager.executorProvider = ExecutorManager.getInstance();
        return manager;
    }


    @Override
    public TaskRunner submit2(Runnable r){
        WxLog.d(TAG, "----http running:" + r.getClass().getName());
        // Goes through the pool's submit override, so an exception thrown by r is logged.
        lastFuture = executorProvider.getExecutor().submit(r);
        return this;
    }

    @Override
    public void runLocal(Runnable r) {
        WxLog.d(TAG, "----Local running:" + r.getClass().getName());
        LocalTask task = new LocalTask(r);
        // Starts a new, unpooled thread for each call.
        Thread th = new Thread(task);
        th.start();
    }

    @Override
    public void execute2(Runnable r){
        // execute() skips the HttpTask wrapper, so an exception thrown by r is not logged here.
        executorProvider.getExecutor().execute(r);
    }

}
