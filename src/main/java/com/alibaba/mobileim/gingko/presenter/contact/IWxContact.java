package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * A contact as the IM model keeps it: its ids (getLid with the site prefix), profile and state.
 */
public interface IWxContact extends IYWContact {

	/**
	 * Contacts are looked up by this prefixed form, not by the bare user name.
	 */
	String getLid();

	String getUserName();

	String getUserProfileName();

	String getShowName();

	String getShopName();

	String getAvatarPath();

	long getLastUpdateProfile();

	void setLastUpdateProfile(long lastUpdateProfile);

	/** 0 while online. */
	int getOnlineStatus();

	boolean isProfileExists();

	boolean isNeedRequestServer();

	boolean isBlocked();

	/**
	 * A seller gets a SHOP conversation when ConversationPresenter makes one for it.
	 */
	boolean isSeller();
}
