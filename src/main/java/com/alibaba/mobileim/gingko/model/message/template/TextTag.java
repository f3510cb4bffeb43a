package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * A text of a template: its label, colour ("#rrggbb" or "#aarrggbb") and attributes ("S": struck
 * through).
 */
public class TextTag {
	private final String label;
	private final String color;
	private final String attr;

	/**
	 * Each field is the empty string when its key is absent; the colour's format is not checked
	 * here.
	 */
	public TextTag(JSONObject json) {
		label = json.optString("label");
		color = json.optString("color");
		attr = json.optString("attr");
	}

	public String getLabel() {
		return label;
	}

	public String getColor() {
		return color;
	}

	public String getAttr() {
		return attr;
	}
}
