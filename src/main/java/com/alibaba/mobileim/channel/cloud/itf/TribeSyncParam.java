package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Messages of one tribe (cursor: the tribe id) from startTime to endTime (seconds); the
 * conversation id is the page key a previous reply gave as nextKey.
 */
public class TribeSyncParam extends CloudParam {

	/**
	 * The tribe id, sent as a number.
	 */
	public void setCursor(long cursor) {
		put("cursor", cursor);
	}

	public void setExtFlag(String extFlag) {
		put("extFlag", extFlag);
	}

	public void setStartTime(long startTime) {
		put("startTime", startTime);
	}

	public void setEndTime(long endTime) {
		put("endTime", endTime);
	}

	/**
	 * The previous reply's nextKey. Leave it unset for the first page.
	 */
	public void setConversationId(String conversationId) {
		put("conversationId", conversationId);
	}
}
