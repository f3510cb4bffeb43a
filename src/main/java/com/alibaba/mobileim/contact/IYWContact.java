package com.alibaba.mobileim.contact;

/**
 * A contact: its user id (without the site prefix) and the app it belongs to.
 */
public interface IYWContact {

	/**
	 * This is without the site prefix, which SimpleContact keeps in a separate field.
	 */
	String getUserId();

	String getAppKey();
}
