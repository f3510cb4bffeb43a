/*
 * Runnable that applies pushed group messages to the conversation stored under conversationKey. It
 * syncs the batch with message type -1, and when that reports a change it updates the latest
 * message and re-adds the conversation to the cache. Each push listener then gets the message
 * together with the group's TribeInfo. The message list must be non-empty, since its first element
 * seeds the next message id.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.TribeInfo;

import java.util.Iterator;
import java.util.List;

class TribePushTask implements Runnable {

	final ConversationPresenter presenter;
	final String conversationKey;
	final List messages;
	final boolean isPush;
	final long tribeId;

	TribePushTask(ConversationPresenter presenter,
			String conversationKey, List messages, boolean isPush,
			long tribeId) {
		this.presenter = presenter;
		this.conversationKey = conversationKey;
		this.messages = messages;
		this.isPush = isPush;
		this.tribeId = tribeId;
	}

	public void run() {
		ContactConversation conversation = (ContactConversation) this.presenter
				.getContactConversation(this.conversationKey);
		long nextId = this.presenter.nextMessageId(this.presenter.getUserId(),
				(MessageItem) this.messages.get(0), conversation.getConversationId());
		int maxSequence = this.presenter.getMaxSequence();
		if (conversation.syncMessages(this.messages, nextId, -1, maxSequence,
				this.isPush)) {
			YWMessage message = (YWMessage) conversation
					.updateLatestMessage(this.messages.size(), this.isPush, maxSequence,
							conversation.getStoredUnreadCount());
			this.presenter.conversationCache.addConversation(conversation);
			if (message != null) {
				Iterator iterator = this.presenter.pushListeners
						.iterator();
				while (iterator.hasNext()) {
					IYWPushListener listener = (IYWPushListener) iterator
							.next();
					// The lookup repeats for each listener. When the manager has no entry, a bare
					// TribeInfo carrying only the id is sent instead of nothing.
					TribeInfo tribe = (TribeInfo) this.presenter.tribeManager
							.getTribe(this.tribeId);
					if (tribe == null) {
						tribe = new TribeInfo();
						tribe.setTribeId(this.tribeId);
					}
					listener.onPushMessage(tribe, message);
				}
			}
		}
	}
}
