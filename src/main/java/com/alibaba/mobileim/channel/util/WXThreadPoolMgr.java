package com.alibaba.mobileim.channel.util;

import com.alibaba.mobileim.channel.executor.ExecutorManager;

/**
 * Runs channel work off the calling thread, on the executor package's HTTP pool.
 */
public class WXThreadPoolMgr {

	private static final WXThreadPoolMgr instance = new WXThreadPoolMgr();

	public static WXThreadPoolMgr getInstance() {
		return instance;
	}

	public void doAsyncRun(Runnable runnable) {
		// submit keeps a task's exception in the Future, which is dropped here, so the exception
		// is never seen.
		ExecutorManager.getInstance().getExecutor().submit(runnable);
	}
}
