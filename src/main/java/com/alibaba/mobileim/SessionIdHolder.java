package com.alibaba.mobileim;

/**
 * Keeps the SDK session id that arrived before the IM accounts existed; an account created later
 * starts with it.
 */
public class SessionIdHolder {
	/**
	 * Volatile so an account built on another thread sees the latest id; null until set.
	 */
	static volatile String sessionId;

	public static void setSessionId(String sid) {
		sessionId = sid;
	}
}
