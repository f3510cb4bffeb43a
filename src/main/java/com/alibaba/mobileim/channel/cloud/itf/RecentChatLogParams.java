package com.alibaba.mobileim.channel.cloud.itf;

/**
 * The last messages with each of the given contacts (comma list), from startTime to endTime
 * (seconds).
 */
public class RecentChatLogParams extends CloudParam {

	/**
	 * Comma-separated ids, e.g. "a,b", sent as one field.
	 */
	public void setContactIds(String contactIds) {
		put("contactIds", contactIds);
	}

	public void setIds(String ids) {
		put("ids", ids);
	}

	public void setPage(int page) {
		put("page", page);
	}

	public void setStartTime(long startTime) {
		put("startTime", startTime);
	}

	public void setEndTime(long endTime) {
		put("endTime", endTime);
	}

	public void setTrigger(String trigger) {
		put("trigger", trigger);
	}
}
