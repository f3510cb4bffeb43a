package com.alibaba.mobileim.channel.cloud.parser;

import com.alibaba.mobileim.channel.cloud.auth.CloudMsgParser;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the messages the contact requests carry, in CloudMsgParser's message format.
 */
public class ContactLogParser {

	/**
	 * The "msgs" of one contact entry, between actor (the account) and cntId; a message that
	 * fails to parse ends the list.
	 */
	public static List<MessageItem> parseLatest(JSONObject contact, String actor, String cntId) {
		List<MessageItem> list = new ArrayList<MessageItem>();
		JSONArray msgs = contact.optJSONArray("msgs");
		// A contact without "msgs" gives an empty list, never null.
		if (msgs == null) {
			return list;
		}
		try {
			// A bad entry throws out of the loop. Messages before it are kept and those after it
			// are dropped.
			for (int i = 0; i < msgs.length(); i++) {
				addItems(list, CloudMsgParser.parseMessage(msgs.getJSONObject(i), actor, cntId));
			}
		} catch (JSONException e) {
			WxLog.w("ContactLogParser", e);
		}
		return list;
	}

	/** The "msgs" of a reply grouped by contact. */
	public static Map<String, List<MessageItem>> parseMap(JSONObject result, String uid) {
		Map<String, List<MessageItem>> map = new HashMap<String, List<MessageItem>>();
		// Grouping is left to CloudMsgParser. Only MessageItem instances are kept here, so a
		// contact can map to an empty list.
		for (Map.Entry<String, List<ChannelMessage>> entry : CloudMsgParser.groupMessagesByUser(result, uid).entrySet()) {
			List<MessageItem> list = new ArrayList<MessageItem>();
			addItems(list, entry.getValue());
			map.put(entry.getKey(), list);
		}
		return map;
	}

	private static void addItems(List<MessageItem> list, List<ChannelMessage> messages) {
		for (ChannelMessage message : messages) {
			// Other ChannelMessage kinds are skipped without a log.
			if (message instanceof MessageItem) {
				list.add((MessageItem) message);
			}
		}
	}
}
