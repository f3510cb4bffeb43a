package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * Hears a change of a contact's profile or online status.
 */
public interface ContactStatusCallback {

	/**
	 * Called after the change, with the new status.
	 */
	void onStatusChanged(int status);
}
