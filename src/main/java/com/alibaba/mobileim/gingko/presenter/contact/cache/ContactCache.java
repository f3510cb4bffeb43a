/*
 * Keeps contact profiles in memory, keyed by each profile's lid. The map is filled one contact at
 * a time or in bulk from the contact content provider for the session's account. Lookups are then
 * served from the map without touching the database.
 */
package com.alibaba.mobileim.gingko.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.profile.ContactProfile;
import com.alibaba.mobileim.gingko.model.provider.ImProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContactCache {
	private String owner;
	private Map<String, ContactProfile> contacts;

	public ContactCache(String owner) {
		// A concurrent map lets lookups run while a load adds entries. It rejects null keys, so a
		// profile whose getLid() is null makes put throw.
		contacts = new ConcurrentHashMap<String, ContactProfile>();
		this.owner = owner;
	}

	public ContactProfile getContact(String lid) {
		return contacts.get(lid);
	}

	public void addContact(ContactProfile contact) {
		// A profile with an existing lid replaces the earlier one.
		contacts.put(contact.getLid(), contact);
	}

	public void loadContacts(Context context, ChannelSession channel) {
		final int contactBatchSize = 200;
		final int fromCount = 0;
		Cursor cursor = null;

		try {
			// The limit clause is appended to the sort order, giving rows 0 to 199 of the
			// newest-updated contacts. With fromCount 0 and batch 200, that is at most 200
			// profiles per load.
			cursor = ContentProviderHelper.query(context, ImProvider.ContactColumns.CONTENT_URI, channel.getAccountId(),
					null, null, null, "lastUpdateProfile desc limit "
							+ fromCount + "," + contactBatchSize);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String userId = cursor.getString(cursor.getColumnIndex("userId"));
					// Rows without a userId cannot build a profile and are skipped.
					if(TextUtils.isEmpty(userId)){
						continue;
					}
					ContactProfile contactProfile = new ContactProfile(userId);
					contactProfile.readFromCursor(cursor);
					addContact(contactProfile);
				}
				cursor.getCount();
			}

		} finally {
			// Closing in finally releases the cursor even when reading a row throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
