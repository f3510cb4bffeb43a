package com.alibaba.mobileim.conversation;

/**
 * Hears changes of the conversation list.
 */
public interface IYWConversationListener {

	/**
	 * No item is passed, so it does not say which conversation changed.
	 */
	void onItemUpdated();
}
