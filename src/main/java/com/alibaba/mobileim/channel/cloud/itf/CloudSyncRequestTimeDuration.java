package com.alibaba.mobileim.channel.cloud.itf;

/**
 * A span of a conversation's message history, in seconds: from startTime back to endTime
 * (startTime >= endTime); an endTime of -1 has no lower bound.
 */
public class CloudSyncRequestTimeDuration {
	/**
	 * Both bounds are in seconds, and startTime is the later one. E.g. (500, 100) covers 100 to
	 * 500, and (500, -1) covers everything up to 500.
	 */
	private long startTime;
	private long endTime;

	/**
	 * Both bounds are 0 until set.
	 */
	public CloudSyncRequestTimeDuration() {
	}

	public CloudSyncRequestTimeDuration(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
