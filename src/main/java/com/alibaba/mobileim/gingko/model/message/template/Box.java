package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A box of a flex grid template, read from JSON of the same keys as its getters: its "type"
 * ("fix": children placed at grid offsets, "flex": children in a row or column; "lbl", "btn",
 * "line" and "img" are the items, BoxItem), its spans and location in grid units (a span may be
 * "FIT"), paddings ("1em" is a grid unit), background colour, actions, and a flex box's direction
 * and alignments. Children are under "children".
 */
public class Box {
	private final String type;
	/**
	 * Spans and locations are the only fields that can change after parsing.
	 */
	private String xSpan;
	private String ySpan;
	private String xLocation;
	private String yLocation;
	private final String paddingTop;
	private final String paddingLeft;
	private final String paddingDown;
	private final String paddingRight;
	private final String bgColor;
	private final String[] action;
	private final ArrayList<Box> childrenItem = new ArrayList<Box>();
	private final String flexDirection;
	private final String justifyContent;
	private final String alignItems;
	private final String align;

	Box(JSONObject json) throws JSONException {
		// A box without "type" throws, and that fails the read of the whole template.
		type = json.getString("type");
		// Missing spans, paddings, colour and flex fields read as empty strings, never null.
		xSpan = json.optString("xSpan");
		ySpan = json.optString("ySpan");
		// A box with no location sits at offset "0" on that axis.
		xLocation = json.optString("xLocation", "0");
		yLocation = json.optString("yLocation", "0");
		paddingTop = json.optString("paddingTop");
		paddingLeft = json.optString("paddingLeft");
		paddingDown = json.optString("paddingDown");
		paddingRight = json.optString("paddingRight");
		bgColor = json.optString("bgColor");
		JSONArray actions = json.optJSONArray("action");
		// Empty, never null, when "action" is absent or is not an array.
		action = new String[actions == null ? 0 : actions.length()];
		for (int i = 0; i < action.length; i++) {
			action[i] = actions.getString(i);
		}
		JSONArray children = json.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			// Each child goes through parse, so it may be a box or an item, to any depth; one bad
			// child fails its parent.
			childrenItem.add(parse(children.getJSONObject(i)));
		}
		flexDirection = json.optString("flexDirection");
		justifyContent = json.optString("justifyContent");
		alignItems = json.optString("alignItems");
		align = json.optString("align");
	}

	/** A fix or flex box, or an item (BoxItem) for any other type. */
	public static Box parse(JSONObject json) throws JSONException {
		String type = json.getString("type");
		// Case is ignored, so "FLEX" is a box too. Any other type, even an unknown one, becomes a
		// BoxItem.
		return "fix".equalsIgnoreCase(type) || "flex".equalsIgnoreCase(type) ? new Box(json) : new BoxItem(json);
	}

	public String getType() {
		return type;
	}

	public String getxSpan() {
		return xSpan;
	}

	public void setxSpan(String xSpan) {
		this.xSpan = xSpan;
	}

	public String getySpan() {
		return ySpan;
	}

	public void setySpan(String ySpan) {
		this.ySpan = ySpan;
	}

	public String getxLocation() {
		return xLocation;
	}

	public void setxLocation(String xLocation) {
		this.xLocation = xLocation;
	}

	public String getyLocation() {
		return yLocation;
	}

	public void setyLocation(String yLocation) {
		this.yLocation = yLocation;
	}

	public String getPaddingTop() {
		return paddingTop;
	}

	public String getPaddingLeft() {
		return paddingLeft;
	}

	public String getPaddingDown() {
		return paddingDown;
	}

	public String getPaddingRight() {
		return paddingRight;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String[] getAction() {
		return action;
	}

	public ArrayList<Box> getChildrenItem() {
		return childrenItem;
	}

	public String getFlexDirection() {
		return flexDirection;
	}

	public String getJustifyContent() {
		return justifyContent;
	}

	public String getAlignItems() {
		return alignItems;
	}

	public String getAlign() {
		return align;
	}
}
