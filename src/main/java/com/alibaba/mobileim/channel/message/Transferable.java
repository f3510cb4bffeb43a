package com.alibaba.mobileim.channel.message;

/**
 * A message of the model the channel can send (MessageSendHelper).
 */
public interface Transferable extends ChannelMessage {

	/**
	 * Declared here again, so a model message can be sent without being an ImageMessage or an
	 * AudioMessage.
	 */
	String getImagePreUrl();

	int getWidth();

	int getHeight();

	int getFileSize();

	int getPlayTime();
}
