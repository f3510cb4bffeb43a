package com.alibaba.mobileim.ui.chat.widget;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * The chat screen as its reply bar reaches it: messages to send, and what the user is doing.
 */
public interface IChattingReply {

	void sendMessage(YWMessage message);

	/** The user tapped the bar (a panel or the keyboard opens). */
	void onReplyBarClick();

	/** The user started a message of type (0 text, 1 picture, 2 voice). */
	void onPrepareMsg(int type);

	/**
	 * Ends what onPrepareMsg began, with the same type code.
	 */
	void stopPrepareMsg(int type);
}
