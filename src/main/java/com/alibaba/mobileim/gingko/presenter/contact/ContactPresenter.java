package com.alibaba.mobileim.gingko.presenter.contact;

import android.content.Context;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.contact.ShopDetails;
import com.alibaba.mobileim.channel.contact.UserListFetcher;
import com.alibaba.mobileim.channel.event.IChannelListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.profile.ContactProfile;
import com.alibaba.mobileim.gingko.model.provider.ImProvider;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The logged-in account's contacts: kept in the contact table and cached. A contact not known yet
 * is cached at once (a bare profile) and its profile is fetched from the IM server while the
 * account is online; the profile is then stored and the status callbacks hear of it. Senders of
 * pushed messages are looked up the same way.
 */
public class ContactPresenter implements ContactPresenter2, IChannelListener {
	private final LoginPresenter presenter;
	private final Context context;
	private final ContactCache cache;
	/**
	 * Ids already asked of the server. It is concurrent because fetch callbacks may add and remove
	 * ids from another thread. An id stays here after a successful fetch, so it is fetched only
	 * once per presenter.
	 */
	private final Set<String> requested = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * Copy-on-write, so callbacks can be added while a fetch is notifying them.
	 */
	private final Set<ContactStatusCallback> statusCallbacks = new CopyOnWriteArraySet<ContactStatusCallback>();

	public ContactPresenter(LoginPresenter presenter, Context context) {
		this.presenter = presenter;
		this.context = context;
		this.cache = new ContactCache(presenter.getChannel().getAccountId());
	}

	/** Reads the stored contacts into the cache. */
	public void init() {
		cache.loadContacts(context, presenter.getChannel());
	}

	@Override
	public IWxContact getContact(String userId) {
		ContactProfile contact = cache.getContact(userId);
		// An unknown id is cached at once as a bare profile, so callers always get a contact,
		// never null.
		if (contact == null) {
			contact = new ContactProfile(userId);
			contact.setProfileName(null);
			cache.addContact(contact);
		}
		// Every lookup of a contact without a profile asks for a fetch; requested keeps it to one
		// request.
		if (!contact.isProfileExists()) {
			loadContacts(Collections.singletonList(userId), null);
		}
		return contact;
	}

	@Override
	public void addStatusCallback(ContactStatusCallback callback) {
		statusCallbacks.add(callback);
	}

	@Override
	public void onPushMessages(Map<String, List<ChannelMessage>> messages) {
		// Only the sender ids are looked up; the messages themselves are not read here.
		for (String userId : messages.keySet()) {
			getContact(userId);
		}
	}

	/**
	 * Fetches the profiles of userIds not asked for yet, while the account is online;
	 * done (if any) hears when they are stored, at once when none is to be fetched.
	 */
	public void loadContacts(List<String> userIds, final IWxCallback done) {
		final ChannelSession channel = presenter.getChannel();
		final List<String> ids = new ArrayList<String>();
		for (String userId : userIds) {
			// Offline ids are not marked as requested, so a call after login still fetches them.
			if (channel.getLoginState() == WXLoginState.success && requested.add(userId)) {
				ids.add(userId);
			}
		}
		if (ids.isEmpty()) {
			if (done != null) {
				// done hears success even when nothing was fetched, whether offline or already
				// requested.
				done.onSuccess();
			}
			return;
		}
		WXThreadPoolMgr.getInstance().doAsyncRun(new UserListFetcher(channel, ids, new IWxCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object... result) {
				for (Map.Entry<String, ShopDetails> entry : ((Map<String, ShopDetails>) result[0]).entrySet()) {
					// Finds the cached profile; its own fetch request does nothing because the id
					// is already in requested.
					ContactProfile contact = (ContactProfile) getContact(entry.getKey());
					contact.updateFromShopDetails(entry.getValue());
					// The updated profile is written to this account's contacts table.
					ContentProviderHelper.replaceAsync(context, ImProvider.ContactColumns.CONTENT_URI,
							channel.getAccountId(), contact.toContentValues());
					for (ContactStatusCallback callback : statusCallbacks) {
						// Every callback hears once for each fetched contact, with that contact's
						// status.
						callback.onStatusChanged(contact.getOnlineStatus());
					}
				}
				if (done != null) {
					done.onSuccess();
				}
			}

			@Override
			public void onError(int code, String info) {
				// Failed ids are released, so a later lookup asks for them again.
				requested.removeAll(ids);
				if (done != null) {
					done.onError(code, info);
				}
			}

			@Override
			public void onProgress(int progress) {
			}
		}));
	}
}
