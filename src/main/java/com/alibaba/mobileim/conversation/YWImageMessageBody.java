package com.alibaba.mobileim.conversation;

/**
 * An image message's body: getContent is the preview url, getOriContent the original image.
 */
public abstract class YWImageMessageBody extends YWMessageBody {
	private static final long serialVersionUID = 1L;

	public abstract int getHeight();

	public abstract int getWidth();

	public abstract int getFileSize();

	public abstract String getOriContent();

	public abstract YWMessageType.DownloadState getDownloadState();

	public abstract void setHasDownload(YWMessageType.DownloadState downloadState);

	public abstract int getDownloadProgress();
}
