/*
 * Builds the cloud message sync objects: a CloudMessageManager for one conversation or for the
 * recent list, and the shared CloudRecentMsgManager for batch fetches. The conversation and batch
 * builders also install a type filter through a static call on CloudMsgParser, and its accept
 * returns false for every message type. createRecentManager leaves the filter as it is.
 */
package com.alibaba.mobileim.gingko.presenter.cloud;

import android.content.Context;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.cloud.auth.CloudMsgParser;
import com.alibaba.mobileim.channel.cloud.auth.CloudMsgParser.MessageTypeFilter;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;

public class CloudMsgManagerFactory {

	/**
	 * 用于同步会话的云端漫游消息
	 */
	public static MessageSyncTask createConversationHandler(String appkey, Context context,
			LoginPresenter pager, YWConversationType conversationType, long timestamp,
			String userId, final int offsetType) {
		CloudMessageManager mgr = new CloudMessageManager(appkey, context, pager, conversationType,
				timestamp, userId, offsetType);
		// The filter is set on the parser class, not on the returned manager.
		CloudMsgParser.setTypeFilter(new MessageTypeFilter() {

			@Override
			public boolean accept(int messageType) {
				return false;
			}

		});
		return mgr;
	}

	/**
	 * 用于同步最近会话列表的云端漫游消息
	 */
	public static MessageSyncTask createRecentManager(Context context,
			LoginPresenter pager) {
		return new CloudMessageManager(context, pager);
	}

	/**
	 * 用于获取会话的漫游消息
	 */
	public static ConversationBatchCallback createCloudManager(Context context,
			ChannelSession channel) {
		// Returns the singleton, so a call made before the singleton is recycled gets the instance
		// built with the first call's context and channel.
		CloudRecentMsgManager mgr = CloudRecentMsgManager.getInstance(context,
				channel);
		CloudMsgParser.setTypeFilter(new MessageTypeFilter() {

			@Override
			public boolean accept(int messageType) {
				return false;
			}

		});
		return mgr;
	}
}
