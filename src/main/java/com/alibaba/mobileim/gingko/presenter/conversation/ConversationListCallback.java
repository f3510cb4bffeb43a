/*
 * Applies a fetched batch of latest messages to the conversation cache. A valid result has exactly
 * three entries: a Long, a map from conversation key to message list, and a String. For each
 * non-empty list, the first message becomes the cached last message. A SHOP conversation's member
 * ids are then extended with the authors of those messages, and the conversation is re-added to
 * the cache. The wrapped callback's onSuccess is called only when the result does not have three
 * entries or when any step throws.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.message.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ConversationListCallback implements IWxCallback {

	final ConversationPresenter presenter;
	final IWxCallback callback;

	ConversationListCallback(ConversationPresenter presenter,
			IWxCallback callback) {
		this.presenter = presenter;
		this.callback = callback;
	}

	public void onSuccess(Object[] result) {
		try {
			// A cast failure on any entry throws into the catch below, which still reports success
			// to the wrapped callback.
			if ((result != null) && (result.length == 3)) {
				// the first and last entries are only type-checked here
				((Long) result[0]).longValue();
				String extra = (String) result[2];
				Iterator iterator = ((Map) result[1]).entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					String key = ((String) entry.getKey());
					List messages = (List) entry.getValue();
					// An empty list is skipped entirely, so a key with no messages leaves its
					// conversation untouched.
					if (!messages.isEmpty()) {
						// Element 0 is taken as the latest message, so the list is expected to be
						// ordered newest first.
						this.presenter.conversationCache.updateLastMessage(key,
								(MessageItem) messages
										.get(0));
						YWConversation ywConversation = this.presenter.conversationCache
								.findConversation(key);
						if (ywConversation != null) {
							ConversationImpl conversation = (ConversationImpl) ywConversation;
							// Only SHOP conversations track several member ids; other types are
							// just re-added with their last message updated.
							if (conversation.getConversationType() == YWConversationType.SHOP) {
								String[] memberIds = conversation
										.getUserIds();
								ArrayList memberList = new ArrayList();
								if (memberIds != null) {
									int count = memberIds.length;
									for (int j = 0; j < count; j++)
										memberList.add(memberIds[j]);
								}
								Iterator messageIterator = messages.iterator();
								while (messageIterator.hasNext()) {
									Message message = (Message) messageIterator
											.next();
									// The account's own messages are ignored. Each other author is
									// moved to the end: members [x, y] with authors y then z
									// become [x, y, z].
									if (!AccountUtils.equalAccount(message
											.getAuthorId(),
											this.presenter.account.getAccountId())) {
										memberList.remove(message
												.getAuthorId());
										memberList.add(message
												.getAuthorId());
									}
								}
								String[] updatedIds = new String[memberList
										.size()];
								memberList.toArray(updatedIds);
								conversation.getModel().setUserIds(updatedIds);
							}
							// Re-adding happens for every conversation found, whether or not its
							// member list changed.
							this.presenter.conversationCache
									.addConversation(conversation);
						}
					}
				}
			} else if (this.callback != null) {
				this.callback.onSuccess();
			}
		} catch (Exception e) {
			if (this.callback != null)
				this.callback.onSuccess();
		}
	}

	public void onError(int code, String info) {
		if (this.callback != null)
			this.callback.onError(code, info);
	}

	public void onProgress(int progress) {
		if (this.callback != null)
			this.callback.onProgress(progress);
	}
}
