/*
 * Relays a conversation change to every registered IYWConversationListener by calling
 * onItemUpdated, iterating the presenter's shared listener collection.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.conversation.IYWConversationListener;

import java.util.Iterator;

class ItemUpdateCallback implements ConversationCallbacks.ConversationCallback {

	final ConversationPresenter presenter;

	ItemUpdateCallback(ConversationPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onChanged() {
		Iterator iterator = this.presenter.conversationListeners
				.iterator();
		while (iterator.hasNext()) {
			IYWConversationListener cb = (IYWConversationListener) iterator
					.next();
			cb.onItemUpdated();
		}
	}
}
