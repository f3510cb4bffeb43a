/*
 * Holds one extra display row of a contact profile, built by ContactInfoBase from each element of
 * the ext array; only setters are defined.
 */
package com.alibaba.mobileim.channel.contact;

public class ExtItem {

	private String displayName;
	private String content;
	private Integer type;
	private String action;

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setAction(String action) {
		this.action = action;
	}

	private int index;

	public void setIndex(int index) {
		this.index = index;
	}
}
