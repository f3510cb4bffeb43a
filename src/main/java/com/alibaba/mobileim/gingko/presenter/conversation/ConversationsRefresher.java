package com.alibaba.mobileim.gingko.presenter.conversation;

import java.util.List;

class ConversationsRefresher implements Runnable {
		final ConversationCallbacks owner;
		final List list;

		ConversationsRefresher(ConversationCallbacks owner, List list) {
			this.owner = owner;
			this.list = list;
		}

		@Override
		public void run() {
			owner.conversations.clear();
			for (ConversationImpl conversation : (List<ConversationImpl>) list) {
				if (owner.conversationIds.add(conversation.getConversationId()))
				owner.conversations.add(conversation);
			}
			owner.notifyChanged();
		}
	}
