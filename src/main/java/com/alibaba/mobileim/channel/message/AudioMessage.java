/*
 * A voice message that adds play length and file size.
 */
package com.alibaba.mobileim.channel.message;

public interface AudioMessage extends ChannelMessage {

	/** Seconds. */
	public int getPlayTime();

	public int getFileSize();
}
