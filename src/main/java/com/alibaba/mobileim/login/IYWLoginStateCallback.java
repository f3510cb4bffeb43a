package com.alibaba.mobileim.login;

import android.app.Activity;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * Asked when an IM screen needs a logged-in account: it signs the user in (or logs in again) and
 * answers the callback.
 */
public interface IYWLoginStateCallback {

	/**
	 * The callback is answered when the sign-in ends.
	 */
	void checkLoginState(Activity activity, IWxCallback callback);
}
