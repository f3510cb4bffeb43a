package com.alibaba.mobileim.contact;

/**
 * A contact named by its site prefix, user id and app key.
 */
public class SimpleContact implements IYWContact {
	/**
	 * The prefix is kept apart from userId, which IYWContact gives without it. It is null until
	 * setPrefix is called.
	 */
	private String prefix;
	private String userId;
	private String appKey;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
