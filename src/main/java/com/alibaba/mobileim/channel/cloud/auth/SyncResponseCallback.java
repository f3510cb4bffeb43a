/*
 * Bridges an IWxCallback to a BaseSyncTask. A single non-null String result goes to
 * handleSyncResponse as bytes, and any other result reports error 11 through task.onError. Errors
 * pass straight through, and progress reaches task.callback when it is set.
 */
package com.alibaba.mobileim.channel.cloud.auth;

import com.alibaba.mobileim.channel.event.IWxCallback;

class SyncResponseCallback implements IWxCallback {
	final BaseSyncTask task;
	SyncResponseCallback(BaseSyncTask task){
		this.task = task;
	}
	@Override
	public void onSuccess(Object... args) {

		if (args != null && args.length == 1) {
			String response = (String) args[0];
			if (response != null) {
				task.handleSyncResponse(response.getBytes());
			} else {
				task.onError(11, "");
			}
		} else {
			task.onError(11, "");
		}
	}

	@Override
	public void onProgress(int progress) {
		if (task.callback != null) {
			task.callback.onProgress(progress);
		}
	}

	@Override
	public void onError(int errCode, String desc) {
		task.onError(errCode, desc);
	}
}
