package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

/**
 * Hears each message pushed to the logged-in account, with who sent it: a contact, or a tribe.
 */
public interface IYWPushListener {

	/**
	 * A one-to-one message comes here with its sender; a tribe message goes to the other overload.
	 */
	void onPushMessage(IYWContact contact, YWMessage message);

	void onPushMessage(YWTribe tribe, YWMessage message);
}
