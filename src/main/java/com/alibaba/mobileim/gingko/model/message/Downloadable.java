package com.alibaba.mobileim.gingko.model.message;

import com.alibaba.mobileim.conversation.YWMessageType;

/**
 * A message whose media is downloaded, with its download state and progress.
 */
public interface Downloadable {

	YWMessageType.DownloadState getDownloadState();

	/**
	 * Takes a download state, the same type getDownloadState reports, not a flag.
	 */
	void setHasDownload(YWMessageType.DownloadState downloadState);

	int getDownloadProgress();

	void setDownloadProgress(int progress);
}
