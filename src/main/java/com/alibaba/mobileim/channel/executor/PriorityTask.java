/*
 * Runs a task on the priority pool and logs any Throwable it throws under
 * "priorityExecutorService" instead of letting it escape.
 */
package com.alibaba.mobileim.channel.executor;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

class PriorityTask implements Runnable
{

    final PriorityExecutor executor;

    final Runnable task;

    PriorityTask(PriorityExecutor executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        }catch (Throwable e) {
            WxLog.e("priorityExecutorService", WXUtil.getErrorInfoFromException(e));
        }
    }
}
