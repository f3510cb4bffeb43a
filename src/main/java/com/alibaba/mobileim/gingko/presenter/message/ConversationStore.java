/*
 * Declares per-partner unread counts and last times, and marking a conversation read up to a
 * message id.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import com.alibaba.mobileim.conversation.YWConversation;

public interface ConversationStore {
	public int getUnreadCount(String partner);

	public long getLastTime(String partner, boolean noResetTime);

	public void markRead(YWConversation conversation, long maxMessageId);
}
