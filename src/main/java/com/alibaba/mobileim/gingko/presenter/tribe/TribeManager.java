package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.DefaultTribe;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;
import com.alibaba.mobileim.gingko.presenter.tribe.callback.TribeModelListCallback;

import java.util.List;

/**
 * The tribes of the logged-in account.
 */
public interface TribeManager {

	/** The tribe, or null while it is not known. */
	Tribe getTribe(long tribeId);

	/** The tribes the account has joined, as last loaded. */
	List<DefaultTribe> getTribes();

	/** Loads the account's tribes from the IM server; the callback hears the joined tribes. */
	void refreshTribes(IWxCallback callback);

	/** Lists a tribe's members from the IM server. */
	void loadMembers(long tribeId, TribeModelListCallback.TribeModelListener listener);
}
