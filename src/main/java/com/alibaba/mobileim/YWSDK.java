package com.alibaba.mobileim;

import com.alibaba.mobileim.gingko.presenter.settings.LoginManager;

/**
 * The IM SDK's UI APIs, one for the shop site's accounts (TB) and one for the app's own (Open);
 * each holds its account.
 */
public class YWSDK {
	private static final YWSDK tbUIAPI = new YWSDK();
	private static final YWSDK openUIAPI = new YWSDK();
	/**
	 * Read once per instance while the class initializes, so a session id set after that never
	 * reaches these two accounts.
	 */
	private final YWAccount account = new LoginManager(SessionIdHolder.sessionId);

	public static YWSDK getTBUIAPI() {
		return tbUIAPI;
	}

	public static YWSDK getOpenUIAPI() {
		return openUIAPI;
	}

	public YWAccount getAccount() {
		return account;
	}
}
