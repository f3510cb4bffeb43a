package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * A template message's content as read from its JSON: where it comes from ("from").
 */
public class BaseTemplateMsg {
	private final String from;

	public BaseTemplateMsg(JSONObject json) {
		// Null, not an empty string, when the JSON has no "from".
		from = json.optString("from", null);
	}

	public String getFrom() {
		return from;
	}
}
