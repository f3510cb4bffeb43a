package com.alibaba.mobileim.cloud;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * The logged-in account's cloud (roaming) messages as the IM screens reach them.
 */
public class YWCloudManager {
	private final ChannelSession session;

	public YWCloudManager(ChannelSession session) {
		this.session = session;
	}

	/** Checks the password that guards the account's roaming messages. */
	public void verifyCloudPassword(String password, IWxCallback callback) {
		HttpChannel.getInstance().verifyMessageSyncPwd(session, password, callback);
	}
}
