package com.alibaba.mobileim.contact;

/**
 * A contact of an app, as YWContactFactory makes it.
 */
public class AppContact extends SimpleContact {

	/**
	 * This is package-private, so apps make these through YWContactFactory.createAPPContact.
	 */
	AppContact(String userId, String appKey) {
		setUserId(userId);
		setAppKey(appKey);
	}
}
