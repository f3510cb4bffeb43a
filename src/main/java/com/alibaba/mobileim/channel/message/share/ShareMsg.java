/*
 * Adds a shared link's title, text, picture url and target url to a message. The setters are
 * package-private, so only code in this package, as ShareMessageCodec does, fills them.
 */
package com.alibaba.mobileim.channel.message.share;

import com.alibaba.mobileim.channel.message.MessageItem;

/**
 * A shared link: title, text, picture and the url it opens.
 */
public class ShareMsg extends MessageItem {
	/**
	 * Each field is null when the share JSON lacks it, because the codec passes null as its
	 * fallback.
	 */
	private String title;
	private String text;
	private String picUrl;
	private String url;

	public ShareMsg(long msgId) {
		super(msgId);
	}

	public String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	void setText(String text) {
		this.text = text;
	}

	public String getPicUrl() {
		return picUrl;
	}

	void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	void setUrl(String url) {
		this.url = url;
	}
}
