/*
 * Builds the JSON body of an acknowledgement from an operation and an ack id set beforehand;
 * fromJson does not parse anything.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AckPacket implements JsonPacket {
	private String operation;
	private String ackId;
	public void setOperation(String o){
		operation = o;
	}
	public void setAckId(String id){
		ackId = id;
	}
	public String toJson(){
		// Stays null if building the JSON throws, because the exception is only logged. A field
		// whose setter was never called is null, and putting null removes that key, so it is left
		// out of the output.
		String ret = null;
		JSONObject obj = new JSONObject();
		try {
			obj.put("operation", operation);
			obj.put("ackId", ackId);
			ret = obj.toString();
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		return ret;
	}
	@Override
	public int fromJson(String json) {
		return 0;
	}
}
