/*
 * Parses a tribe join packet into the tribe id, name, recommender, validate code, manager and ack
 * id, which are read back through the getters.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeJoinResult implements JsonPacket {
	private long tid;
	private String name;
	private String recommender;
	private String validateCode;
	private String manager;
	private String ackId;

	@Override
	public int parse(String content) {
		try {
			JSONObject json = new JSONObject(content);
			// All six keys are required, with the validate code under the lowercase key
			// "validatecode". The first missing key returns -1, leaving the fields read before it
			// set and the rest at their earlier values.
			this.tid = json.getLong("tid");
			this.name = json.getString("name");
			this.recommender = json.getString("recommender");
			this.validateCode = json.getString("validatecode");
			this.manager = json.getString("manager");			
			this.ackId = json.getString("ackId");

		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
			return -1;
		}
		return 0;
	}

	public long getTid() {
		return tid;
	}

	public String getName() {
		return name;
	}

	public String getRecommender() {
		return recommender;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public String getAckId() {
		return ackId;
	}

	public String getManager() {
		return manager;
	}
}
