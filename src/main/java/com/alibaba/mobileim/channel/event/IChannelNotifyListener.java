package com.alibaba.mobileim.channel.event;

/**
 * Hears the IM server's notices to the logged-in account, as MessageDispatcher hands them on.
 */
public interface IChannelNotifyListener {

	/** The account read conversationId up to the message messageId of sendId. */
	void onReadNotify(String conversationId, long messageId, String sendId);
}
