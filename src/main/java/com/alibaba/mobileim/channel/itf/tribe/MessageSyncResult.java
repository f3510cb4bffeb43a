/*
 * Parses a tribe message sync packet into its ack id, offline mark, tribe id and raw messages
 * array, which callers read through the getters.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alibaba.mobileim.channel.itf.JsonPacket;

public class MessageSyncResult implements JsonPacket {
	private boolean isOffline;
	private long tid;
	private String ackId;
	private JSONArray messages;

	@Override
	public int parse(String content) {
		try {
			JSONObject json = new JSONObject(content);
			if (json.has("ackId")) {
				this.ackId = json.getString("ackId");
			}
			if (json.has("isOffline")) {
				// Only the value 1 counts as offline; any other number leaves it false.
				this.isOffline = json.getInt("isOffline") == 1;
			}
			// tid and messages are required, and a missing one returns -1, though ackId and
			// isOffline may already be set by then.
			this.tid = json.getLong("tid");
			this.messages = json.getJSONArray("messages");
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
			return -1;
		}
		return 0;
	}

	public String getAckId() {
		return ackId;
	}

	public JSONArray getMessages() {
		return messages;
	}

	public long getTid() {
		return tid;
	}

	public boolean isOffline() {
		return isOffline;
	}
}
