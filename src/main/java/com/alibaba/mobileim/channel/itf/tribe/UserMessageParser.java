/*
 * Wraps one JSON message in a MessageItem whose sub type is fixed by the constructor. fromJson
 * copies the author, send time and uuid onto the item, plus userId and userName when present, and
 * keeps the whole JSON text as its content. The item is created once and updated by each call.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageParser implements JsonPacket {
	private MessageItem messageItem;
	public UserMessageParser(int msgtype) {
		messageItem = new MessageItem();
		messageItem.setSubType(msgtype);
	}
	@Override
	public int fromJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			String from = obj.getString("fromId");
			int sendTime = obj.getInt("msgSendTime");
			long uuid = obj.getLong("uuid");
			// A uuid of 0 is replaced by a locally generated id.
			if(uuid == 0){
				uuid = WXUtil.getUUID();
			}
			JSONObject body = obj.getJSONObject("msgContent");
			// Both keys are optional; when one is absent, the item keeps whatever value it already
			// had.
			if(body.has("userId")){
				messageItem.setUserId(body.getString("userId"));
			}
			if(body.has("userName")){
				messageItem.setUserName(body.getString("userName"));
			}
			messageItem.setAuthorId(from);
			messageItem.setTime(sendTime);
			messageItem.setMsgId(uuid);
			// Stores the full envelope, not just msgContent, as the item's content.
			messageItem.setContent(json);
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		// Always returns 0. After a parse error the item keeps its earlier values, except a userId
		// or userName that was already copied.
		return 0;
	}
	public MessageItem getMessageItem() {
		return messageItem;
	}

}
