/*
 * Retry hook for a BaseSyncTask: success reruns doSyncRequest(true), and progress is relayed to
 * task.callback when it is set. An error reaches task.onError only if retryLogic(code) returns
 * false.
 */
package com.alibaba.mobileim.channel.cloud.auth;

import com.alibaba.mobileim.channel.event.IWxCallback;

class SyncRetryCallback implements IWxCallback {
	final BaseSyncTask task;
	SyncRetryCallback(BaseSyncTask task) {
		this.task = task;
	}
	@Override
	public void onSuccess(Object... args) {
	    task.doSyncRequest(true);
	}

	@Override
	public void onProgress(int progress) {
		if (task.callback != null) {
			task.callback.onProgress(progress);
		}
	}

	@Override
	public void onError(int code, String info) {
		if (!task.retryLogic(code)) {
			task.onError(code, info);
		}
	}
}
