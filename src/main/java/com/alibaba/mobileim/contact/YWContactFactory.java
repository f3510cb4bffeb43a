package com.alibaba.mobileim.contact;

/**
 * This is the public way to make an AppContact, whose constructor is package-private.
 */
public class YWContactFactory {

	/** The contact userId of the app appKey. */
	public static IYWContact createAPPContact(String userId, String appKey) {
		return new AppContact(userId, appKey);
	}
}
