/*
 * Runnable posted by ContactLoadCallback that applies a loaded recent-contact list on the
 * presenter's handler. It merges the conversations into the cache first, then applies the optional
 * message map in results[2], and only then reports the collected names to the caller. This order
 * means the caller sees the cache already updated.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import java.util.List;
import java.util.Map;

class ContactLoadResultTask implements Runnable {

	final ContactLoadCallback owner;
	final List conversations;
	final Object[] results;
	final List names;

	ContactLoadResultTask(ContactLoadCallback owner,
			List conversations, Object[] results, List names) {
		this.owner = owner;
		this.conversations = conversations;
		this.results = results;
		this.names = names;
	}

	public void run() {
		this.owner.presenter.conversationCache.mergeRecentContacts(this.conversations);
		if (this.results.length > 2)
			this.owner.presenter
					.conversationCache.updateMessages((Map) this.results[2]);
		if (this.owner.callback != null)
			this.owner.callback.onSuccess(new Object[] { this.names });
	}
}
