/*
 * Declares the operations of a message sync task: starting a sync, sending message batches,
 * fetching one conversation and switching sync on or off. Every operation except the bare syncNow
 * reports through an IWxCallback.
 */
package com.alibaba.mobileim.gingko.presenter.cloud;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

public interface MessageSyncTask {
	/**
	 * 消息漫游入口
	 */
	void syncNow();
	public void syncNowWithCallback(IWxCallback callback);
	public void sendMessages(IWxCallback callback, SyncType syncType,
			List<YWMessage> cloudMsgs, boolean isShouQiHui, String summary, boolean isPC, boolean isTribe,boolean isSendPreparedMsg, boolean needTribeMsgRead);
	public void fetchConversation(String conversationId, IWxCallback callback);
	/**
	 * 设置是否允许同步
	 */
	void setSyncEnabled(boolean enableSync,IWxCallback callback);
}
