/*
 * Runs a task on the HTTP pool and logs any Throwable it throws under "httpExecutorService"
 * instead of letting it escape.
 */
package com.alibaba.mobileim.channel.executor;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

class HttpTask implements Runnable
{

    final HttpExecutor executor;


    final Runnable task;

    HttpTask(HttpExecutor executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        }catch (Throwable e) {
            WxLog.e("httpExecutorService", WXUtil.getErrorInfoFromException(e));
        }
    }
}
