package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Sends a message of a conversation; the callback hears the result on the main thread. Call it on
 * the main thread.
 */
public interface YWMessageSender {

	/**
	 * The callback runs on the main thread, so it may touch views.
	 */
	void sendMessage(YWMessage message, long timeout, IWxCallback callback);
}
