package com.alibaba.mobileim.channel.cloud.itf;

import java.util.Map;

import org.json.JSONObject;

/**
 * Messages of several peers at once: for each peer id, those since its time (seconds).
 */
public class BatchSyncParam extends CloudParam {

	public void setUidTimes(Map<String, Long> uidTimes) {
		// The map goes out as one nested object, e.g. {"id1": 100}. Over HTTP the field is that
		// object's JSON text.
		put("uidTimes", new JSONObject(uidTimes));
	}
}
