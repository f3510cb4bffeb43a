/*
 * Processes a map of pushed messages one entry per handler turn, keyed by conversation key. After
 * handling an entry, run posts itself back to the presenter's handler until the shared iterator is
 * exhausted. Because of this, the iterator must not be advanced elsewhere while the chain runs.
 * Entries from blocked contacts and one fixed account key are skipped. The others are synced into
 * their conversation, the cache is updated, and push listeners receive the latest message with a
 * contact built from the key.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.contact.SimpleContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.utility.AppIdUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class PushIterationTask implements Runnable {

	final ConversationPresenter presenter;
	final Iterator iterator;
	final boolean isPush;

	PushIterationTask(ConversationPresenter presenter,
			Iterator iterator, boolean isPush) {
		this.presenter = presenter;
		this.iterator = iterator;
		this.isPush = isPush;
	}

	public void run() {
		if (this.iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) this.iterator.next();
			String key = ((String) entry.getKey());
			List messages = (List) entry.getValue();
			IWxContact contact = this.presenter.contactManager
					.getContact(key);
			// Skipped entries still re-post, so a blocked contact does not stop the remaining
			// entries.
			if ((contact != null) && (contact.isBlocked())) {
				this.presenter.handler.post(this);
			} else if ("cnhhupan\u65fa\u4fe1\u56e2\u961f".equals(key)) {
				// messages of this account are skipped
				this.presenter.handler.post(this);
			} else {
				// A null or empty list does no syncing but still falls through to the re-post
				// below.
				if ((messages != null) && (messages.size() > 0)) {
					ConversationImpl conversation = this.presenter
							.findTribeConversation(key, false);
					// The first message seeds the next-id computation, which is why the list must
					// be non-empty here.
					long nextId = this.presenter.nextMessageId(
							this.presenter.getUserId(),
							(MessageItem) messages
									.get(0), conversation
									.getConversationId());
					int maxSequence = this.presenter.getMaxSequence();
					// The cache update and listener calls happen only when the sync reports a
					// change.
					if (conversation.syncMessagesDefault(messages, nextId, maxSequence,
							this.isPush)) {
						YWMessage message = (YWMessage) conversation
								.updateLatestMessage(messages.size(), this.isPush, maxSequence,
										conversation.getStoredUnreadCount());
						this.presenter.conversationCache
								.addConversation(conversation);
						if (message != null) {
							Iterator listenerIterator = this.presenter.pushListeners
									.iterator();
							while (listenerIterator.hasNext()) {
								IYWPushListener listener = (IYWPushListener) listenerIterator
										.next();
								SimpleContact pushContact = new SimpleContact();
								// The key must hold at least 8 characters: the first 8 are the
								// prefix used to look up the app key, the rest is the user id.
								// "abcdefghuser1" splits into "abcdefgh" and "user1".
								String prefix = key.substring(0, 8);
								pushContact.setPrefix(prefix);
								pushContact.setUserId(key.substring(8));
								pushContact.setAppKey(AppIdUtils.getAppKeyByPrefix(prefix));
								listener.onPushMessage(pushContact,
										message);
							}
						}
					}
				}
				this.presenter.handler.post(this);
			}
		}
	}
}
