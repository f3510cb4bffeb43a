package com.alibaba.mobileim.conversation;

/**
 * A message sender whose listeners hear when a sent message needs a security check.
 */
public interface YWSecurityMessageSender extends YWMessageSender {

	/**
	 * Listeners hear onNeedAuthCheck with the held message's id and its conversation.
	 */
	void addSecurityListener(IYWSecurityListener listener);

	void removeSecurityListener(IYWSecurityListener listener);
}
