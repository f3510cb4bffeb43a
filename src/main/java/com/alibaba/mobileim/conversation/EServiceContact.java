package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.contact.IYWContact;

/**
 * A shop's customer service contact: the user who answers and the service group he answers for.
 */
public class EServiceContact implements IYWContact {
	private final String userId;
	private final int groupId;

	public EServiceContact(String userId, int groupId) {
		this.userId = userId;
		this.groupId = groupId;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getAppKey() {
		// The app key is not stored: each call returns the key YWChannel gives at that time.
		return YWChannel.getAppKey();
	}

	public int getGroupId() {
		return groupId;
	}
}
