/*
 * An image message that adds a preview url, width, height and file size.
 */
package com.alibaba.mobileim.channel.message;

public interface ImageMessage extends ChannelMessage {

	public String getImagePreUrl();

	public int getWidth();

	public int getHeight();

	public int getFileSize();
}
