/*
 * Turns one JSON message envelope into a single MessageItem, which is either a profile-card item
 * or a share message. The choice depends on a type field that sits in a second JSON document,
 * stored as a string at msgContent.content. The author, send time and uuid come from the outer
 * envelope, and the inner content string goes to a codec. Each fromJson call clears the list
 * first, and getMessageItems exposes the same list.
 */
package com.alibaba.mobileim.channel.itf.tribe;

import com.alibaba.mobileim.channel.itf.JsonPacket;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.profilecard.ProfileMessageCodec;
import com.alibaba.mobileim.channel.message.profilecard.ProfileMessageItem;
import com.alibaba.mobileim.channel.message.share.ShareMessageCodec;
import com.alibaba.mobileim.channel.message.share.ShareMsg;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageListParser implements JsonPacket {
	private List<MessageItem> messageItems;
	public MessageListParser() {
		messageItems = new ArrayList<MessageItem>();
	}
	@Override
	public int fromJson(String json) {
		// Cleared first, so after a failed parse the list is empty rather than holding the
		// previous call's item.
		messageItems.clear();
		try {
			JSONObject obj = new JSONObject(json);
			String from = obj.getString("fromId");
			int sendTime = obj.getInt("msgSendTime");
			long uuid = obj.getLong("uuid");
			// A uuid of 0 is replaced by a locally generated id from WXUtil.getUUID.
			if(uuid == 0){
				uuid = WXUtil.getUUID();
			}
			// This string is itself JSON, parsed again below. Its type picks the item class, and
			// its inner content string is what the codec reads.
			String body = obj.getJSONObject("msgContent").getString("content");
			
			JSONObject objBody = new JSONObject(body);
			String content = objBody.getString("content");
			// type 52 is a profile card, anything else is handled as a share message (55)
			if(objBody.optInt("type") == 52){
				ProfileMessageItem item = new ProfileMessageItem(uuid++);
			    item.setTime(sendTime);
			    item.setAuthorId(from);
			    item.setSubType(52);
			    // A codec result of 0 stores null content data. Any other result stores the raw
			    // content string's bytes in the platform default charset.
			    int len = new ProfileMessageCodec(item).fromJson(content);
			    if(len == 0){
			    	item.setContentData((byte[])null);
			    }else{
			    	item.setContentData(content.getBytes());
			    }
			    messageItems.add(item);
			}else{
				ShareMsg msg = new ShareMsg(uuid++);
			    msg.setTime(sendTime);
			    msg.setAuthorId(from);
			    msg.setSubType(55);
			    int len = new ShareMessageCodec(msg).fromJson(content);
			    if(len == 0){
			    	msg.setContentData((byte[])null);
			    }else{
			    	msg.setContentData(content.getBytes());
			    }
			    messageItems.add(msg);
			}
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		// Always returns 0, even after a parse error, so callers learn of failure only from an
		// empty getMessageItems list.
		return 0;
	}
	public List<MessageItem> getMessageItems() {
		return messageItems;
	}

}
