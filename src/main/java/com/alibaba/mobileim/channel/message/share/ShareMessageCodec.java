package com.alibaba.mobileim.channel.message.share;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a share message's JSON {"title":..,"text":..,"picUrl":..,"url":..} into it.
 */
public class ShareMessageCodec {
	private final ShareMsg msg;

	public ShareMessageCodec(ShareMsg msg) {
		this.msg = msg;
	}

	/** @return how many fields were read; 0 when the text is no share */
	public int fromJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// Every field is optional. For example, {} reads without error and returns 0, the same
			// as text that is not JSON.
			msg.setTitle(obj.optString("title", null));
			msg.setText(obj.optString("text", null));
			msg.setPicUrl(obj.optString("picUrl", null));
			msg.setUrl(obj.optString("url", null));
			// Counts all keys, including ones not read here.
			return obj.length();
		} catch (JSONException e) {
			WxLog.w("ShareMessageCodec", e);
			return 0;
		}
	}
}
