package com.alibaba.mobileim.conversation;

/**
 * The logged-in account's conversations as the IM screens reach them.
 */
public abstract class YWConversationManager {

	/** The tribe's conversation, or null when there is none. */
	public abstract YWConversation getConversation(long tribeId);

	/** The conversation with the id, or null when there is none. */
	public abstract YWConversation getConversationById(String conversationId);

	/**
	 * Conversations are made through the creater; getConversation and getConversationById only
	 * find existing ones and return null otherwise.
	 */
	public abstract YWConversationCreater getConversationCreater();

	public abstract void markReaded(YWConversation conversation);

	/** Pins the conversation on top of the list, or unpins it when it is pinned. */
	public abstract void setTopConversation(YWConversation conversation);
}
