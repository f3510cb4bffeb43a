package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * Makes the conversations the IM screens open (each only when there is none yet).
 */
public interface YWConversationCreater {

	YWConversation createTribeConversation(long tribeId);

	/** The P2P conversation with the user of the app's own site. */
	YWConversation createConversationIfNotExist(String userId);

	/**
	 * This takes a contact of any app; the String form is only for users of the app's own site.
	 */
	YWConversation createConversationIfNotExist(IYWContact contact);

	/** The conversation with a shop's customer service. */
	YWConversation createConversation(EServiceContact contact);
}
