package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * The contacts of the logged-in account, by id with its site prefix.
 */
public interface ContactManager {

	/**
	 * userId must carry its site prefix.
	 */
	IWxContact getContact(String userId);
}
