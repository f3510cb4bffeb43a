package com.alibaba.mobileim.conversation;

/**
 * New content and time (seconds) for the app's own conversation named by identity.
 */
public class YWCustomConversationUpdateModel {
	private String identity;
	private String content;
	/**
	 * This is in seconds, like the other conversation times. Set it as getLatestTime would give
	 * it, not in milliseconds.
	 */
	private long lastestTime;

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getLastestTime() {
		return lastestTime;
	}

	public void setLastestTime(long lastestTime) {
		this.lastestTime = lastestTime;
	}
}
