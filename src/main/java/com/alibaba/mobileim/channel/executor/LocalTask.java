package com.alibaba.mobileim.channel.executor;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

/**
 * A task run on a thread of its own, outside the pools; a failure is logged, not thrown.
 */
class LocalTask implements Runnable {
    final Runnable task;

    LocalTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable e) {
            WxLog.e("localTask", WXUtil.getErrorInfoFromException(e));
        }
    }
}
