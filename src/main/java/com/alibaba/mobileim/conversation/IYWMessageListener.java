package com.alibaba.mobileim.conversation;

/**
 * Hears changes of a conversation's message list.
 */
public interface IYWMessageListener {

	/** Messages came in. */
	void onItemComing();

	/** The list or a message in it changed. */
	void onItemUpdated();
}
