/*
 * Turns bytes sent into a whole percentage of the task's totalSize (for example, 512 of 2048 gives
 * 25) and publishes it.
 */
package com.ixtelin.online.util;

class UploadProgressListener implements ProgressMultipartEntity.ProgressListener {
	final UploadTask task;

	UploadProgressListener(UploadTask task) {
		this.task = task;
	}

	@Override
	public void transferred(long downloaded) {
		float ff = (float) downloaded;
		task.postProgress((int) (ff / task.totalSize * 100));
	}
}
