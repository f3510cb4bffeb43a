package com.alibaba.mobileim.conversation;

/**
 * The body of a message that carries a file (a picture or a voice): whether the file came down.
 */
public abstract class YWFileMessageBody extends YWMessageBody {
	private static final long serialVersionUID = 1L;

	public abstract YWMessageType.DownloadState getDownloadState();

	/**
	 * This sets the state that getDownloadState returns; it is stored as 0, 1 or 2.
	 */
	public abstract void setHasDownload(YWMessageType.DownloadState downloadState);

	public abstract int getDownloadProgress();
}
