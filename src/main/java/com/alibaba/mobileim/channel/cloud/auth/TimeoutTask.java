/*
 * Marks its BaseSyncTask cancelled, then reports error 9 to the task's callback if one is set.
 */
package com.alibaba.mobileim.channel.cloud.auth;

class TimeoutTask implements Runnable {
	final BaseSyncTask task;
	TimeoutTask(BaseSyncTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		task.cancelled=true;
		if (task.callback != null) {
			task.callback.onError(9, "");
		}
	}		
}
