/*
 * Builds the JSON body for sending a message to a tribe from values set beforehand: tribe id,
 * uuid, send time, type, content and extra data. toJson rewrites the client message type into the
 * tribe's numbering before writing it. fromJson does not parse anything.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeMessagePacket implements JsonPacket {
	private long tid;
	private long uuid;
	private long msgTime;
	private int msgType;
	private String msgContent;
	private String extData;

	public TribeMessagePacket() {

	}

	public void setTid(long id) {
		tid = id;
	}

	public void setUuid(long id) {
		uuid = id;
	}

	public void setMsgType(int type) {
		msgType = type;
	}

	public void setMsgContent(String content) {
		msgContent = content;
	}

	public String toJson() {
		String ret = null;
		JSONObject obj = new JSONObject();
		try {
			obj.put("tid", tid);
			obj.put("uuid", uuid);
			obj.put("msgTime", msgTime);
			// map client message types onto tribe message types
			if (msgType == 6) {
				msgType = 0;
			}
			if(msgType == 1 || msgType == 4){
				msgType = WXType.WXTribeMsgType.image.getValue();
			}
			if(msgType == 55 || msgType == 52){
				msgType = 9;
			}
			obj.put("msgType", msgType);
			obj.put("msgContent", msgContent);
			// A null msgContent or extData removes that key, so it is left out of the JSON.
			obj.put("extData", extData);
			ret = obj.toString();
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		return ret;
	}

	public void setMsgTime(long time) {
		msgTime = time;
	}

	@Override
	public int fromJson(String json) {
		return 0;
	}

	public void setExtData(String ext) {
		extData = ext;
	}

}
