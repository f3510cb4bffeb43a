package com.alibaba.mobileim.conversation;

/**
 * An image message's body: getContent is the preview url, getOriContent the original image.
 */
public abstract class YWImageMessageBody extends YWFileMessageBody {
	private static final long serialVersionUID = 1L;

	public abstract int getHeight();

	public abstract int getWidth();

	public abstract int getFileSize();

	/**
	 * Use this rather than getContent when the full picture is wanted.
	 */
	public abstract String getOriContent();

}
