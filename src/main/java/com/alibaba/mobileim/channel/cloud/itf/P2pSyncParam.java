package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Messages between uid and targetId from startTime to endTime (seconds), count at most; the
 * conversation id is the page key a previous reply gave as nextKey.
 */
public class P2pSyncParam extends CloudParam {

	public void setTargetId(String targetId) {
		put("targetId", targetId);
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
	 * Set this to the previous reply's nextKey to get the next page. Leave it unset for the first
	 * page.
	 */
	public void setConversationId(String conversationId) {
		put("conversationId", conversationId);
	}

	/**
	 * Dropping the page key makes the next request start from the first page.
	 */
	public void clearConversationId() {
		params.remove("conversationId");
	}

	public void setFastFlag(int fastFlag) {
		put("fastFlag", fastFlag);
	}
}
