package com.alibaba.mobileim.channel.cloud.itf;

/**
 * The recent contact list. Here setTimestamp is the time of the list the caller holds, and
 * setTime the request time.
 */
public class LatestContactParams extends CloudParam {

	/**
	 * This writes lastTime instead, so the list's time is never taken as the request time. setTime
	 * still writes the request's timestamp field.
	 */
	@Override
	public void setTimestamp(long timestamp) {
		put("lastTime", timestamp);
	}

	public void setIds(String ids) {
		put("ids", ids);
	}

	public void setAutoTrigger(int autoTrigger) {
		put("autoTrigger", autoTrigger);
	}

	public void setTrigger(String trigger) {
		put("trigger", trigger);
	}
}
