/*
 * Declares a message loader: initLoader prepares it with a callback, then loadMessages loads
 * messages for a user and reports through its own callback.
 */
package com.alibaba.mobileim.gingko.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

public interface SyncType {
	/**
	 * 初始化装载器。
	 */
	public abstract void initLoader(IWxCallback callback);
	
	public abstract void loadMessages(String userId, int avoidPage, List<YWMessage> realMessages,
			IWxCallback callback);

}
