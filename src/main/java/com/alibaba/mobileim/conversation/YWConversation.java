package com.alibaba.mobileim.conversation;

/**
 * A conversation as the app sees it: its latest message and time (seconds), unread count, pinning,
 * and the sender and loader of its messages.
 */
public abstract class YWConversation {

	public abstract String getConversationId();

	public abstract YWConversationType getConversationType();

	public abstract YWConversationBody getConversationBody();

	public abstract String getLatestContent();

	public abstract long getLatestTime();

	/**
	 * This is the latest time in milliseconds, where getLatestTime gives seconds: 1500 s there is
	 * 1500000 ms here.
	 */
	public abstract long getLatestTimeInMillisecond();

	public abstract YWMessage getLastestMessage();

	/** The time up to which the conversation was read. */
	public abstract long getLatestTime2();

	public abstract void setLatestTime(long time);

	public abstract int getUnreadCount();

	public abstract boolean isTop();

	public abstract boolean isSynced();

	public abstract YWMessageSender getMessageSender();

	public abstract YWMessageLoader getMessageLoader();
}
