package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.YWSDK;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.presenter.settings.LoginManager;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;

/**
 * The logged-in account's contacts as the IM screens reach them; null before the first login.
 */
public class YWContactManagerImpl {

	/** The contact userId (with or without its site prefix: then the logged-in user's). */
	public IWxContact getWXIMContact(String userId) {
		// The cast holds only while the SDK's account is a LoginManager. Its presenter stays null
		// until the first login.
		LoginPresenter presenter = ((LoginManager) YWSDK.getTBUIAPI().getAccount()).getPresenter();
		if (presenter == null) {
			return null;
		}
		// An id the channel does not take as is gets the first 8 characters of the logged-in id
		// put before it. A logged-in id shorter than 8 throws.
		String id = AccountUtils.isSupportP2PImAccount(userId) ? userId : presenter.getUserId().substring(0, 8) + userId;
		return presenter.getContactPresenter().getContact(id);
	}
}
