/*
 * Holds the fields of a pushed notification as they are set one by one. Nothing here checks,
 * converts or derives them. Each getter returns exactly what its setter stored.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

/**
 * A notification pushed to the account: what to show, and what a click opens.
 */
public class NotifyPlugin {
	/**
	 * The ints stay 0 until their setters run, and no setter checks their range.
	 */
	private int appId;
	private int bindPid;
	private int notifyType;
	private int expireTime;
	private int clickType;
	private int extraFlag;
	/**
	 * The strings stay null until they are set. Setters store them as given, so an empty string
	 * and null remain distinct.
	 */
	private String itemid;
	private String title;
	private String imageurl;
	private String msgbody;
	private String detailurl;
	private String clickParam;
	private String data;
	private String syncFlag;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setBindPid(int bindPid) {
		this.bindPid = bindPid;
	}

	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public void setExpireTime(int expireTime) {
		this.expireTime = expireTime;
	}

	public void setClickType(int clickType) {
		this.clickType = clickType;
	}

	public void setExtraFlag(int extraFlag) {
		this.extraFlag = extraFlag;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setMsgbody(String msgbody) {
		this.msgbody = msgbody;
	}

	public String getMsgbody() {
		return msgbody;
	}

	public void setDetailurl(String detailurl) {
		this.detailurl = detailurl;
	}

	/**
	 * The url is returned as stored and is neither parsed nor checked here.
	 */
	public String getDetailurl() {
		return detailurl;
	}

	public void setClickParam(String clickParam) {
		this.clickParam = clickParam;
	}

	public String getClickParam() {
		return clickParam;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setSyncFlag(String syncFlag) {
		this.syncFlag = syncFlag;
	}

	public String getSyncFlag() {
		return syncFlag;
	}
}
