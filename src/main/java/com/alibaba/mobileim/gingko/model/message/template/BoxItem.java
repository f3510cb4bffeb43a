package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of a flex grid template: a label ("lbl"), button ("btn"), line ("line", from its
 * location to xLocationEnd, yLocationEnd) or picture ("img", content is its url); content, text
 * colour, size ("xs" to "xl"), decoration ("ul", "lt", "bold"), button style ("bb", "bg", "bn"),
 * line style ("stock", "dot") and picture fit ("fill", "al", "at", "ct").
 */
public class BoxItem extends Box {
	private final String content;
	private final String color;
	private final String textSize;
	private final String textDecoration;
	private final String buttonStyle;
	private final String xLocationEnd;
	private final String yLocationEnd;
	private final String lineStyle;
	private final String imageRender;

	BoxItem(JSONObject json) throws JSONException {
		// The box fields are read first, so the end point can default to the location.
		super(json);
		// Null when absent, unlike the other strings here, which default to empty.
		content = json.optString("content", null);
		color = json.optString("color");
		textSize = json.optString("textSize");
		textDecoration = json.optString("textDecoration");
		buttonStyle = json.optString("buttonStyle");
		// With no end given the end equals the start: {"xLocation":"3"} gives xLocationEnd "3",
		// and with neither key it is "0".
		xLocationEnd = json.optString("xLocationEnd", getxLocation());
		yLocationEnd = json.optString("yLocationEnd", getyLocation());
		lineStyle = json.optString("lineStyle");
		imageRender = json.optString("imageRender");
	}

	public String getContent() {
		return content;
	}

	public String getColor() {
		return color;
	}

	public String getTextSize() {
		return textSize;
	}

	public String getTextDecoration() {
		return textDecoration;
	}

	public String getButtonStyle() {
		return buttonStyle;
	}

	public String getxLocationEnd() {
		return xLocationEnd;
	}

	public String getyLocationEnd() {
		return yLocationEnd;
	}

	public String getLineSyle() {
		return lineStyle;
	}

	public String getImageRender() {
		return imageRender;
	}
}
