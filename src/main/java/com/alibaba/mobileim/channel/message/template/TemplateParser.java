package com.alibaba.mobileim.channel.message.template;

import com.alibaba.mobileim.channel.service.IImageMsgPacker;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a template message from its JSON: {"tmpid":..,"tmp":..,"title":..,"summary":..,"icon":..,
 * "groupid":..,"groupType":..,"degreeText":..,"degreeType":..,"expiretime":..,"action":..,
 * "usertrackArgs":..,"layout":..}; only tmpid is required.
 */
public class TemplateParser {
	private final ChannelTemplateMessage message;

	public TemplateParser(ChannelTemplateMessage message) {
		this.message = message;
	}

	/**
	 * The template carries its own sizes, so the packer's defaults are not needed.
	 */
	public TemplateParser(ChannelTemplateMessage message, IImageMsgPacker packer) {
		this(message);
	}

	/** @return 0 when the template was read, -1 otherwise */
	public int parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// tmpid is read first and is the only required field. Without it nothing is set and
			// parse returns -1.
			message.setTmpid(obj.getInt("tmpid"));
			message.setTmp(obj.optString("tmp", null));
			message.setTitle(obj.optString("title", null));
			message.setSummary(obj.optString("summary", null));
			message.setIcon(obj.optString("icon", null));
			message.setGroupid(obj.optString("groupid", null));
			// Missing numbers become 0 and missing strings null. A value that is no number, such
			// as "groupType":"x", also reads as 0.
			message.setGroupType(obj.optInt("groupType"));
			message.setDegreeText(obj.optString("degreeText", null));
			message.setDegreeType(obj.optInt("degreeType"));
			// Kept in seconds as sent. Nothing converts it.
			message.setExpiretime(obj.optLong("expiretime"));
			message.setAction(obj.optString("action", null));
			message.setUsertrackArgs(obj.optString("usertrackArgs", null));
			message.setLayout(obj.optString("layout", null));
			return 0;
		} catch (JSONException e) {
			WxLog.w("TemplateParser", e);
			return -1;
		}
	}
}
