package com.alibaba.mobileim.aop.model;

/**
 * An item a chat screen adds to its reply bar's panel: its id, picture and label.
 */
public class ReplyBarItem {
	/**
	 * Fields start as 0 and null. An itemImageRes of 0 is no valid Android resource.
	 */
	private int itemId;
	private int itemImageRes;
	private String itemLabel;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getItemImageRes() {
		return itemImageRes;
	}

	public void setItemImageRes(int itemImageRes) {
		this.itemImageRes = itemImageRes;
	}

	public String getItemLabel() {
		return itemLabel;
	}

	public void setItemLabel(String itemLabel) {
		this.itemLabel = itemLabel;
	}
}
