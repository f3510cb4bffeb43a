package com.alibaba.mobileim.conversation;

/**
 * Hears messages that were held back for a security check; listeners are added through
 * YWSecurityMessageSender.
 */
public interface IYWSecurityListener {

	/** The message msgId of conversation cvsId was held back until the user passes a check. */
	void onNeedAuthCheck(long msgId, String cvsId, String code);
}
