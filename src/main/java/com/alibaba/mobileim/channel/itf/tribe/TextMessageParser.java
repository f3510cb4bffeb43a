/*
 * Parses a tribe text packet into a single subtype 17 MessageItem whose content is the msgContent
 * string. The list is cleared on each call, so after a JSON error it is empty; parse always
 * returns 0.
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

public class TextMessageParser implements JsonPacket {
	private List<MessageItem> messages = new ArrayList<MessageItem>();

	@Override
	public int parse(String content) {
		messages.clear();
		try {
			JSONObject jb = new JSONObject(content);
			String fromId = jb.getString("fromId");
			int time = jb.getInt("msgSendTime");
			long uuid = jb.getLong("uuid");
			// A zero uuid is replaced by a locally generated id.
			uuid = uuid == 0 ? WXUtil.getUUID() : uuid;
			MessageItem msg = new MessageItem();
			msg.setAuthorId(fromId);
			msg.setTime(time);
			msg.setMsgId(uuid++);
			// msgContent must be a string value here; a missing key aborts before the item is
			// added.
			msg.setContent(jb.getString("msgContent"));
			msg.setSubType(17);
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
