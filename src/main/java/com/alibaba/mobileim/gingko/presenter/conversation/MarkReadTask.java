/*
 * Runnable that marks one conversation read, locating it through the main-account form of its key.
 * A null key means no conversation could be resolved; it is only logged with the message id and
 * send id, which exist for that log line. Conversations that are not ConversationImpl are ignored.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;

class MarkReadTask implements Runnable {

	final ConversationPresenter presenter;
	final String conversationKey;
	final long messageId;
	final String sendId;

	MarkReadTask(ConversationPresenter presenter,
			String conversationKey, long messageId, String sendId) {
		this.presenter = presenter;
		this.conversationKey = conversationKey;
		this.messageId = messageId;
		this.sendId = sendId;
	}

	public void run() {
		if (this.conversationKey != null) {
			YWConversation conversation = this.presenter.getConversation(ConversationIds.toMainAccountId(this.conversationKey));
			if ((conversation instanceof ConversationImpl))
				((ConversationImpl) conversation).markRead(false);
			return;
		}
		WxLog.e(ConversationPresenter.TAG, "can not find cvsId by msgId:"
				+ this.messageId + " and sendId:" + this.sendId);
	}
}
