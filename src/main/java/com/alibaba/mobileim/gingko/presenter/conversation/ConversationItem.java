package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.conversation.YWConversationType;

/**
 * A conversation of the model's list.
 */
public interface ConversationItem {

	/**
	 * The conversation list finds and stores the conversation by this id.
	 */
	String getConversationId();

	YWConversationType getConversationType();

	/** The list that keeps the conversations (ConversationCallbacks). */
	interface ConversationChangeListener extends PresenterCallback {
	}
}
