package com.ixtelin.online.data;

/**
 * What a share posts: its type (what kind of thing is shared), the target platform, the page url
 * (relative to SystemInfo.SHARE_URL), title, brief and the picture url.
 */
public class Share {
	private int type;
	private String target;
	/**
	 * Relative; it must be joined to SystemInfo.SHARE_URL before posting.
	 */
	private String url;
	private String name;
	private String brief;
	/**
	 * Holds the picture url that goes with the share.
	 */
	private String goodsUrl;

	public int getType() {
		return type;
	}

	public String getTarget() {
		return target;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public String getBrief() {
		return brief;
	}

	public String getGoodsUrl() {
		return goodsUrl;
	}
}
