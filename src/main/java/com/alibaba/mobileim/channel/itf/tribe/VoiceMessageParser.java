/*
 * Parses a tribe voice packet into one subtype 2 MessageItem with the clip URL as content, its
 * duration and file size, and a fixed "amr" MIME type. Each call clears the list first, and a JSON
 * error leaves it empty; parse always returns 0.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.alibaba.mobileim.channel.itf.JsonPacket;

public class VoiceMessageParser implements JsonPacket {
	private List<MessageItem> messages = new ArrayList<MessageItem>();

	@Override
	public int parse(String content) {
		messages.clear();
		try {
			JSONObject jb = new JSONObject(content);
			String fromId = jb.getString("fromId");
			int time = jb.getInt("msgSendTime");
			long uuid = jb.getLong("uuid");
			uuid = uuid == 0 ? WXUtil.getUUID() : uuid;
			// msgContent must be an object holding url, duration and fileSize; any missing key
			// aborts before the item is added.
			JSONObject msgContent = jb.getJSONObject("msgContent");
			MessageItem msg = new MessageItem();
			msg.setAuthorId(fromId);
			msg.setTime(time);
			msg.setMsgId(uuid++);
			msg.setContent(msgContent.getString("url"));
			msg.setPlayTime(msgContent.getInt("duration"));
			msg.setFileSize(msgContent.getInt("fileSize"));
            msg.setMimeType("amr");
			msg.setSubType(2);
			messages.add(msg);
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		return 0;
	}

	public List<MessageItem> getMessages() {
		return messages;
	}
}
