/*
 * Declares three ways to send a message over a channel session, each with a timeout and callback:
 * a plain message, one already carrying an id, or one sent to a conversation id. ChangeListener
 * reports readiness and completion as flags.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;

public interface MessageSender {
	public void sendMessage(ChannelSession channel, long timeout,
			YWMessage message, IWxCallback callback);

	public void sendMessageById(ChannelSession channel,
			YWMessage messageWithId, long timeout, IWxCallback callback);

	public void sendMessageToConversation(ChannelSession channel,
			String conversationId, YWMessage message, long timeout, IWxCallback callback);

	public interface ChangeListener {
		public boolean isReady();

		public boolean isFinished();
	}
}
