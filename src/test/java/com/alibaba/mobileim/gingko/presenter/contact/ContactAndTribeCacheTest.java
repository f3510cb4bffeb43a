/*
 * Checks that contacts and tribes of a logged-in account are shown, written to storage, read back
 * by new cache objects and that a tribe's members are listed. A contact's profile name arrives
 * later than its show name, and the status callback reports the change. Because storage is written
 * in the background, new ContactCache and TribeCache objects reload in a loop until the data
 * appears. Member lists come through a listener, which gets no list when the server refuses.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.mobileim.ImTestSupport;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.TribeMember;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.gingko.presenter.contact.cache.TribeCache;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.gingko.presenter.tribe.callback.TribeModelListCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactAndTribeCacheTest {

	/**
	 * Keeps the last onResult call for polling; done is set last, so members and info are already
	 * set when a poll sees it.
	 */
	static class Members implements TribeModelListCallback.TribeModelListener {
		volatile boolean done;
		volatile List<TribeMember> members;
		volatile String info;

		public void onResult(List<TribeMember> result, int code, String info) {
			members = result;
			this.info = info;
			done = true;
		}
	}

	@Test
	public void contactsAndTribesAreStoredCachedAndMembersListed() throws Exception {
		final LoginPresenter login = ImTestSupport.login("lily");
		final List<Integer> changes = new CopyOnWriteArrayList<Integer>();
		login.getContactPresenter().addStatusCallback(new ContactStatusCallback() {
			public void onStatusChanged(int status) {
				changes.add(status);
			}
		});
		// Before the profile arrives, the show name is the plain name; the profile name checked
		// below comes only after a status change.
		assertEquals("tom", login.getContactPresenter().getContact("cnhhupantom").getShowName());
		ImTestSupport.await(() -> !changes.isEmpty());
		assertEquals("Tom's Teas", login.getContactPresenter().getContact("cnhhupantom").getUserProfileName());
		final ContactCache stored = new ContactCache("cnhhupanlily");
		// Loads again on each poll because the contact is written to storage after the in-memory
		// update.
		ImTestSupport.await(() -> {
			stored.loadContacts(RuntimeEnvironment.getApplication(), login.getChannel());
			return stored.getContact("cnhhupantom") != null;
		});
		assertEquals("Tom's Teas", stored.getContact("cnhhupantom").getUserProfileName());

		final TribeManager tribes = login.getTribeManager();
		// An array slot lets the anonymous callback set a flag that the lambda below reads.
		final boolean[] loaded = new boolean[1];
		tribes.refreshTribes(new IWxCallback() {
			public void onSuccess(Object... result) {
				loaded[0] = true;
			}

			public void onError(int code, String info) {
			}

			public void onProgress(int progress) {
			}
		});
		ImTestSupport.await(() -> loaded[0]);
		assertEquals("Tea club", tribes.getTribe(2002).getTribeName());
		// The tribe cache is built on the contact cache; loadTribes returns false until the stored
		// tribes can be read, so it is polled.
		final TribeCache storedTribes = new TribeCache(stored);
		ImTestSupport.await(() -> storedTribes.loadTribes(RuntimeEnvironment.getApplication(), login.getChannel()));
		assertEquals("Tea club", storedTribes.findTribe(2002).getTribeName());

		Members members = new Members();
		// Tribe 2002 is one lily belongs to, so the member list must include both other members.
		tribes.loadMembers(2002, members);
		ImTestSupport.await(() -> members.done);
		List<String> uids = new ArrayList<String>();
		for (TribeMember member : members.members) {
			uids.add(member.getUid());
		}
		assertTrue(uids.contains("cnhhupantom") && uids.contains("cnhhupanruth"));

		// lily is not in tribe 1001: the server refuses and the listener gets no list
		Members refused = new Members();
		tribes.loadMembers(1001, refused);
		ImTestSupport.await(() -> refused.done);
		assertNull(refused.members);
		// The refusal reaches the listener as a null list with the info text "rsp error".
		assertEquals("rsp error", refused.info);
	}
}
