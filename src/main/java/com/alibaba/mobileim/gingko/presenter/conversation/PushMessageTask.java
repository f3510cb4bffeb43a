/*
 * Runnable that applies one batch of pushed messages to a single conversation. The conversation is
 * found or created through findTribeConversation, the messages are synced with the given message
 * type, and the cache is updated on change. Each push listener then receives the latest message
 * together with a contact derived from the conversation id. The message list must be non-empty,
 * because its first element seeds the next message id.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.contact.SimpleContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.AppIdUtils;

import java.util.Iterator;
import java.util.List;

class PushMessageTask implements Runnable {

	final ConversationPresenter presenter;
	final String conversationId;
	final List messages;
	final int messageType;
	final boolean isPush;

	PushMessageTask(ConversationPresenter presenter,
			String conversationId, List messages, int messageType,
			boolean isPush) {
		this.presenter = presenter;
		this.conversationId = conversationId;
		this.messages = messages;
		this.messageType = messageType;
		this.isPush = isPush;
	}

	public void run() {
		ConversationImpl conversation = this.presenter
				.findTribeConversation(this.conversationId, false);
		long nextId = this.presenter.nextMessageId(
				this.presenter.getUserId(),
				(MessageItem) this.messages.get(0),
				conversation.getConversationId());
		int maxSequence = this.presenter.getMaxSequence();
		// Nothing after this runs unless syncMessages reports a change, so a batch with nothing to
		// apply neither touches the cache nor notifies listeners.
		if (conversation.syncMessages(this.messages, nextId, this.messageType, maxSequence, this.isPush)) {
			YWMessage message = (YWMessage) conversation
					.updateLatestMessage(this.messages.size(), this.isPush, maxSequence, conversation
							.getStoredUnreadCount());
			this.presenter.conversationCache.addConversation(conversation);
			if (message != null) {
				Iterator iterator = this.presenter.pushListeners
						.iterator();
				while (iterator.hasNext()) {
					IYWPushListener listener = (IYWPushListener) iterator
							.next();
					SimpleContact contact = new SimpleContact();
					// The id splits at 8 characters: the prefix selects the app key, the remainder
					// is the user id. It must be at least 8 characters long.
					String prefix = this.conversationId.substring(0, 8);
					contact.setPrefix(prefix);
					contact.setUserId(this.conversationId.substring(8));
					contact.setAppKey(AppIdUtils.getAppKeyByPrefix(prefix));
					listener.onPushMessage(contact, message);
				}
			}
		}
	}
}
