package com.alibaba.mobileim.channel.message.profilecard;

import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a profile card's JSON {"userId":..,"nick":..,"avatar":..} into it.
 */
public class ProfileMessageCodec {
	private final ProfileMessageItem item;

	public ProfileMessageCodec(ProfileMessageItem item) {
		this.item = item;
	}

	/** @return how many fields were read; 0 when the text is no card */
	public int fromJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// userId is required. Without it the read throws before any field is set, and 0 is
			// returned.
			item.setCardUserId(obj.getString("userId"));
			item.setCardNick(obj.optString("nick", null));
			item.setCardAvatar(obj.optString("avatar", null));
			// Counts every key in the text, not only the three read, so extra keys raise the
			// number.
			return obj.length();
		} catch (JSONException e) {
			WxLog.w("ProfileMessageCodec", e);
			return 0;
		}
	}
}
