package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationPresenter2;

/**
 * Gives access to the current channel session, whether its message store is on, and its
 * conversations.
 */
public interface ChannelProvider {

	boolean isStoreEnabled();

	ConversationPresenter2 getConversationPresenter();

	ChannelSession getChannel();
}
