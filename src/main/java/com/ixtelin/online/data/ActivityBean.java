package com.ixtelin.online.data;

import java.io.Serializable;

/**
 * A home-page slide or start-page ad as the server sends it. ad_type says what a tap
 * opens ("1" web page, "2" subject, "3" outside url, "4" free goods...); obj_id is the id of that
 * subject or goods. Serializable, as it travels in the "content" extra of WebviewActivity.
 */
public class ActivityBean implements Serializable {
	private int id;
	private String name;
	/**
	 * A string, so compare it as text, for example "1", not as a number.
	 */
	private String ad_type;
	/**
	 * A subject or goods id, depending on ad_type.
	 */
	private int obj_id;
	private String pic_path;
	private String url;
	private String content;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAd_type() {
		return ad_type;
	}

	public int getObj_id() {
		return obj_id;
	}

	public String getPic_path() {
		return pic_path;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}
}
