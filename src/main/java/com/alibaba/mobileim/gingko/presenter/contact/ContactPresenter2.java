/*
 * Extends ContactManager with registration of listeners for contact status changes.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

public interface ContactPresenter2 extends ContactManager {

	void addStatusCallback(ContactStatusCallback callback);
}
