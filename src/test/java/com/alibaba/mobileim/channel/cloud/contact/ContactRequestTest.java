/*
 * Checks the recent-contact requests against StandInServer data, first through the cloud path and
 * then over HTTP with CloudConfig.enabled switched off. The latest helper sends a
 * LatestContactRequest and returns its first success value; other values are read by position from
 * the same Result.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.ChannelTestSupport;
import com.alibaba.mobileim.channel.ChannelTestSupport.Result;
import com.alibaba.mobileim.channel.cloud.request.CloudConfig;
import com.alibaba.mobileim.channel.message.MessageItem;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactRequestTest {

	@After
	public void restore() {
		// CloudConfig.enabled is a static switch; resetting it after each test keeps the HTTP-path
		// test from leaving later tests on that path.
		CloudConfig.enabled = true;
	}

	@SuppressWarnings("unchecked")
	private static List<RecentContact> latest(ChannelSession session, Result result) {
		new LatestContactRequest(session, 10, false, 0, 0, null, result).request();
		// values[0] holds the contact list; the caller's Result still holds the other values, such
		// as the last-message map at values[2].
		return (List<RecentContact>) result.await().values[0];
	}

	@SuppressWarnings("unchecked")
	@Test
	public void recentContactsComeLatestFirstWithTheirLastMessageAndGoWhenDeleted() {
		ChannelSession carol = ChannelTestSupport.login("carol", "carol-pw");
		Result result = new Result();
		List<RecentContact> contacts = latest(carol, result);
		assertEquals(1, contacts.size());
		assertEquals("cnhhupanalice", contacts.get(0).getLabel());
		// values[2] maps each contact id to its last message; carol's last one with alice has
		// subtype 1 and alice as author.
		MessageItem last = ((Map<String, MessageItem>) result.values[2]).get("cnhhupanalice");
		assertEquals(1, last.getSubType());
		assertEquals("cnhhupanalice", last.getAuthorId());

		Result deleted = new Result();
		new DeleteContactRequest(carol, Arrays.asList("cnhhupanalice"), 0, deleted).request();
		// Both delete requests succeed with no values, and the next latest() call returns an empty
		// list; it gets a fresh Result because each latch counts down only once.
		assertEquals(0, deleted.await().values.length);
		assertTrue(latest(carol, new Result()).isEmpty());

		ChannelSession bob = ChannelTestSupport.login("bob", "bob-pw");
		Result shop = new Result();
		new DeleteShopContactRequest(bob, "cnhhupanalice", 0, shop).request();
		assertEquals(0, shop.await().values.length);
		assertTrue(latest(bob, new Result()).isEmpty());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void overHttpTheTokenIsFetchedFirstAndTheRecentChatLogReadWithIt() {
		ChannelSession alice = ChannelTestSupport.login("alice", "alice-pw");
		CloudConfig.enabled = false;
		// With the switch off the same helper goes over HTTP; only a positive score on the first
		// contact is checked, not an exact count.
		List<RecentContact> contacts = latest(alice, new Result());
		assertTrue(contacts.size() >= 1);
		assertTrue(contacts.get(0).getScore() > 0);

		Result log = new Result();
		new RecentChatLogRequest(alice, Arrays.asList("cnhhupanbob"), null, false, 0, log).request();
		// The chat log's only success value is a map from contact id to that contact's last
		// message.
		MessageItem last = ((Map<String, MessageItem>) log.await().values[0]).get("cnhhupanbob");
		assertEquals(8, last.getSubType());
		assertEquals("cnhhupanbob", last.getAuthorId());
	}
}
