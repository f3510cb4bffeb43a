package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONObject;

/**
 * A line of a template's list: its text colour and attributes ("S": struck through).
 */
public class SubItem {
	private final String color;
	private final String attr;

	public SubItem(JSONObject json) {
		// A missing color or attr reads as an empty string, never null.
		color = json.optString("color");
		attr = json.optString("attr");
	}

	public String getColor() {
		return color;
	}

	public String getAttr() {
		return attr;
	}
}
