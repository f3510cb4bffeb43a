package com.alibaba.mobileim.gingko.presenter.settings;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationConfig;

/**
 * Gives access to the current channel session, its online state and conversation config.
 */
public interface ChannelProvider {

	boolean isOnline();

	ConversationConfig getConfig();

	ChannelSession getChannel();
}
