/*
 * Keeps a process-wide set of conversation ids whose cloud messages have been synced, stored as
 * keys of a static map behind synchronized methods. Empty or null ids are never recorded and
 * always read as not synced, and clearSynced forgets every id.
 */
package com.alibaba.mobileim.gingko.presenter.cloud;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录已同步漫游消息的会话。
 * 
 */
public class SyncedConversationCache {
	/**
	 * Used as a set: each id is stored as both key and value, so marking an id twice changes
	 * nothing.
	 */
	private static Map<String, String> syncedIds = new HashMap<String, String>();

	/**
	 * 是否已同步过云消息
	 */
	public static synchronized boolean isSynced(String conversationId) {
		if (TextUtils.isEmpty(conversationId)) {
			return false;
		} else {
			return syncedIds.containsKey(conversationId);
		}
	}

	/**
	 * 把会话设为已同步
	 */
	public static synchronized void markSynced(String conversationId) {
		if (!TextUtils.isEmpty(conversationId)) {
			syncedIds.put(conversationId, conversationId);
		}
	}

	/**
	 * 清空所有已同步记录
	 */
	public static synchronized void clearSynced() {
		syncedIds.clear();
	}
}
