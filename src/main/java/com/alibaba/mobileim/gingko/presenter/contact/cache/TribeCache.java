/*
 * Holds tribes in two lists split by type: type 1 goes to joinedTribes, and any other type goes to
 * otherTribes. loadTribes clears both lists and refills them from the tribe content provider for
 * the account. addTribe first removes any tribe with the same id, so a tribe whose type changed
 * moves to the other list. findTribe and removeTribe search joined tribes before other tribes. The
 * lists are plain ArrayLists with no locking.
 */
package com.alibaba.mobileim.gingko.presenter.contact.cache;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.provider.TribeProvider;
import com.alibaba.mobileim.gingko.model.tribe.DefaultTribe;
import com.alibaba.mobileim.utility.LRUMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TribeCache {

	private List<DefaultTribe> joinedTribes = new ArrayList<DefaultTribe>();
	private List<DefaultTribe> otherTribes = new ArrayList<DefaultTribe>();
	private Map<String, String> lruCache = new LRUMap(200);
	private Handler handler = new Handler(Looper.getMainLooper());
	private int index = 0;
	private ContactCache contactCache;

	public TribeCache(ContactCache contactCache) {
		this.contactCache = contactCache;
	}

	/**
	 * Linear scan of joined tribes, then other tribes. Returns null when no id matches.
	 */
	public DefaultTribe findTribe(long tribeId) {
		DefaultTribe ret = null;
		int size = joinedTribes.size();
		for (int i = 0; i < size; i++) {
			DefaultTribe joinedTribe = joinedTribes.get(i);
			if (tribeId == joinedTribe.getTribeId()) {
				ret = joinedTribe;
				break;
			}
		}

		if (ret == null) {
			size = otherTribes.size();
			for (int i = 0; i < size; i++) {
				DefaultTribe otherTribe = otherTribes.get(i);
				if (tribeId == otherTribe.getTribeId()) {
					ret = otherTribe;
					break;
				}
			}
		}

		return ret;
	}

	public void addTribe(DefaultTribe tribe) {
		// Removing first keeps a re-added tribe from appearing twice, even when its type now puts
		// it in the other list.
		removeTribe(tribe.getTribeId());
		if (tribe.getTribeType() == 1) {
			joinedTribes.add(tribe);

		} else {
			otherTribes.add(tribe);
		}
	}

	/**
	 * Removes only the first tribe with this id, checking joined tribes first. Returns it, or null
	 * if none matched.
	 */
	public DefaultTribe removeTribe(long tribeId) {
		Iterator<DefaultTribe> joined = joinedTribes.iterator();
		while (joined.hasNext()) {
			DefaultTribe tribe = joined.next();
			if (tribe.getTribeId() == tribeId) {
				// Returning right after the removal means the iterator is never advanced over the
				// modified list.
				joinedTribes.remove(tribe);
				return tribe;
			}
		}

		Iterator<DefaultTribe> other = otherTribes.iterator();
		while (other.hasNext()) {
			DefaultTribe tribe = other.next();
			if (tribe.getTribeId() == tribeId) {
				otherTribes.remove(tribe);
				return tribe;
			}
		}

		return null;
	}

	/**
	 * Returns the live list, so callers see later changes and can alter the cache's contents.
	 */
	public List<DefaultTribe> getPrimaryTribes() {
		return joinedTribes;
	}

	public boolean loadTribes(Context context, ChannelSession channel) {
		// Clearing before the query leaves both lists empty when the cursor is null.
		joinedTribes.clear();
		otherTribes.clear();
		Cursor cursor = null;
		try {
			cursor = ContentProviderHelper.query(context, TribeProvider.TribeColumns.CONTENT_URI,
					channel.getAccountId(), null, null, null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					DefaultTribe tribe = new DefaultTribe();
					tribe.readFromCursor(cursor);

					if (tribe.getTribeType() == 1) {
						joinedTribes.add(tribe);
					} else {
						otherTribes.add(tribe);
					}
				}

			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// True only when at least one type-1 tribe was loaded. Rows of other types alone give
		// false.
		return (joinedTribes.isEmpty() ? false : true);
	}
}
