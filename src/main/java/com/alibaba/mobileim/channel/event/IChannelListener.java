package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.message.ChannelMessage;

import java.util.List;
import java.util.Map;

/**
 * Hears the messages the IM server pushes to the logged-in account, as MessageDispatcher hands
 * them on (on the channel's thread). A listener overrides the kinds it handles.
 */
public interface IChannelListener {

	/** P2P messages by conversation (the peer's id), each list oldest first. */
	default void onPushMessages(Map<String, List<ChannelMessage>> messages) {
	}

	/** Messages of the tribe tribeId, oldest first. */
	default void onPushTribeMessages(long tribeId, List<ChannelMessage> messages) {
	}
}
