package com.alibaba.mobileim.gingko.model.message.template;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A flex grid template (id 20014): its root box ("view") laid out on a grid of twelve columns.
 */
public class FlexGridTemplateMsg extends BaseTemplateMsg {
	private final Box view;

	public FlexGridTemplateMsg(JSONObject json) throws JSONException {
		super(json);
		// The "view" object is required; without it the constructor throws JSONException.
		view = Box.parse(json.getJSONObject("view"));
	}

	public Box getView() {
		return view;
	}
}
