package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.contact.ContactManager;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.IYWLoginStateCallback;

/**
 * An IM account of the app: it logs in (as the app's signed-in user, with a token the SDK's
 * gateway issued) and out, and tells its connection listeners.
 */
public interface YWAccount {

	/** Logs userId in with token; timeout (ms) over 0 limits the wait. */
	void login(String userId, String token, long timeout, IWxCallback callback);

	/**
	 * Ends the account's login; the callback hears the outcome.
	 */
	void logout(IWxCallback callback);

	void addConnectionListener(IYWConnectionListener listener);

	/**
	 * Pass the same listener object that was added.
	 */
	void removeConnectionListener(IYWConnectionListener listener);

	/** Asked when an IM screen needs the account logged in. */
	void setLoginStateCallback(IYWLoginStateCallback callback);

	/** The SDK session the account's logins belong to. */
	void setSessionId(String sessionId);

	ContactManager getContactManager();
}
