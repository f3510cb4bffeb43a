package com.alibaba.mobileim.gingko.presenter.conversation;

/**
 * Told by a conversation that it changed, so that the list re-sorts and stores it.
 */
public interface PresenterCallback {

	/**
	 * ConversationChangeListener extends this, so the list hears every conversation change through
	 * it.
	 */
	void onConversationChanged(ConversationItem conversation);
}
