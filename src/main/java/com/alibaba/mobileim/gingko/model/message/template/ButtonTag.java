package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * A button of a template: its label and style ("gray" or "deep").
 */
public class ButtonTag {
	/**
	 * Known values of type; any other string is kept as read, and a missing type is empty.
	 */
	public static final String GrayStyle = "gray";
	public static final String DeepStyle = "deep";
	private final String label;
	private final String type;

	public ButtonTag(JSONObject json) {
		label = json.optString("label");
		type = json.optString("type");
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}
}
