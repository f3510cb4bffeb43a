/*
 * Runnable that hands a list of updated messages for one message id to the conversation found
 * through the main-account form of the key. The message type is passed along unchanged. A null key
 * means the conversation could not be resolved, and only an error with the message id and send id
 * is logged.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

class UpdateMessagesTask implements Runnable {

	final ConversationPresenter presenter;
	final String conversationKey;
	final long messageId;
	final List messages;
	final int messageType;
	final String sendId;

	UpdateMessagesTask(ConversationPresenter presenter,
			String conversationKey, long messageId, List messages, int messageType,
			String sendId) {
		this.presenter = presenter;
		this.conversationKey = conversationKey;
		this.messageId = messageId;
		this.messages = messages;
		this.messageType = messageType;
		this.sendId = sendId;
	}

	public void run() {
		if (this.conversationKey != null) {
			YWConversation conversation = this.presenter.getConversation(ConversationIds.toMainAccountId(this.conversationKey));
			// Conversations of any other implementation are silently left as they are.
			if ((conversation instanceof ConversationImpl))
				((ConversationImpl) conversation).updateMessages(this.messageId, this.messages,
						this.messageType);
		} else {
			WxLog.e(ConversationPresenter.TAG, "can not find cvsId by msgId:"
					+ this.messageId + " and sendId:" + this.sendId);
		}
	}
}
