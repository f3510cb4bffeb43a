package com.alibaba.mobileim.gingko.presenter.message;

import com.alibaba.mobileim.channel.event.IChannelNotifyListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationPresenter2;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How far the account has read each conversation (partner): the time (seconds) of the latest
 * message read, kept on the conversation, and the read notices of the account's clients.
 */
public class MsgReadedHandlerMgr implements ConversationStore, IChannelNotifyListener {
	private final LoginPresenter presenter;
	private final Map<String, Long> readTimes = new ConcurrentHashMap<String, Long>();

	public MsgReadedHandlerMgr(LoginPresenter presenter) {
		this.presenter = presenter;
	}

	/** A new login reads the times from the conversations again. */
	public void onLogin() {
		readTimes.clear();
	}

	private YWConversation find(String partner) {
		ConversationPresenter2 conversations = presenter.getConversationPresenter();
		return conversations == null ? null : conversations.findConversation(partner);
	}

	@Override
	public int getUnreadCount(String partner) {
		YWConversation conversation = find(partner);
		return conversation == null ? 0 : conversation.getUnreadCount();
	}

	@Override
	public long getLastTime(String partner, boolean noResetTime) {
		Long time = readTimes.get(partner);
		if (time == null) {
			YWConversation conversation = find(partner);
			time = conversation == null ? 0 : conversation.getLatestTime2();
		}
		return time;
	}

	/** Marks the conversation read up to its latest message. */
	@Override
	public void markRead(YWConversation conversation, long maxMessageId) {
		readTimes.put(conversation.getConversationId(), conversation.getLatestTime());
		conversation.setLatestTime(conversation.getLatestTime());
	}

	@Override
	public void onReadNotify(String conversationId, long messageId, String sendId) {
		YWConversation conversation = find(conversationId);
		if (conversation != null) {
			markRead(conversation, messageId);
		}
	}
}
