/*
 * Subclasses supply the contact of a P2P conversation through getContact.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.IYWContact;

public abstract class YWP2PConversationBody extends YWConversationBody {

	public abstract IYWContact getContact();
}
