package com.alibaba.mobileim.conversation;

import java.io.Serializable;

/**
 * What a message carries: its content, and the summary a conversation list shows for it.
 */
public class YWMessageBody implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Both fields are null until set, and nothing here derives the summary from the content.
	 */
	private String content;
	private String summary;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
