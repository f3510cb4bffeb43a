/*
 * Exercises HttpChannel's cloud sync against the StandInServer accounts: one-to-one, batch and
 * tribe sync, the roaming password and switch, and a timeout, plus CloudMsgParser on its own with
 * hand-built replies. Each test logs in through ChannelTestSupport, makes one or more calls with a
 * Result and reads the callback values by position. templateThatCannotBeReadIsLeftOut replaces the
 * parser's static type filter and puts one back in finally.
 */
package com.alibaba.mobileim.channel.cloud.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.ChannelTestSupport;
import com.alibaba.mobileim.channel.ChannelTestSupport.Result;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudSyncTest {
	/**
	 * One day in seconds, the same unit now() returns, so now() - DAY is 24 hours back.
	 */
	private static final long DAY = 86400;

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	@SuppressWarnings("unchecked")
	@Test
	public void p2pSyncChecksRoamingAuthenticatesAndParsesMessagesNewestFirst() {
		ChannelSession alice = ChannelTestSupport.login("alice", "alice-pw");
		Result result = new Result();
		// The times passed are whole seconds: one day back and one minute ahead of now.
		HttpChannel.getInstance().syncP2PMessages(alice, "cnhhupanbob", now() - DAY, now() + 60, 20, null, true, result);
		// values[0] of the success is the message list, and index 0 is expected to be the newest.
		List<ChannelMessage> msgs = (List<ChannelMessage>) result.await().values[0];
		assertEquals(3, msgs.size());
		MessageItem geo = (MessageItem) msgs.get(0);
		// The newest message is a subtype 8 item whose latitude is compared to within 0.001.
		assertEquals(8, geo.getSubType());
		assertEquals(30.28, geo.getLatitude(), 0.001);
		assertEquals("cnhhupanalice", msgs.get(1).getAuthorId());
		assertEquals("Yes, two left.", msgs.get(1).getContent());
		assertEquals("cnhhupanbob", msgs.get(2).getAuthorId());
		// The second success value is expected to be null for this sync.
		assertNull(result.values[1]);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void batchAndTribeSyncParseEachConversation() {
		ChannelSession alice = ChannelTestSupport.login("alice", "alice-pw");
		Map<String, Long> times = new HashMap<String, Long>();
		times.put("cntaobaocarol", now() - DAY);
		Result batch = new Result();
		HttpChannel.getInstance().syncBatchP2PMessages(alice, times, 20, batch);
		// The batch sync reports its per-contact lists as values[1], a map keyed by contact id.
		List<ChannelMessage> carol = ((Map<String, List<ChannelMessage>>) batch.await().values[1]).get("cntaobaocarol");
		// newest first: alice's text and image, then carol's link with its safety tip
		assertEquals(4, carol.size());
		assertEquals(1, carol.get(1).getSubType());
		assertEquals(0, carol.get(2).getSubType());
		assertEquals(-3, carol.get(3).getSubType());
		// Only the entry at index 2 is checked for a security value of 1.
		assertEquals(1, carol.get(2).getSecurity());

		Result tribe = new Result();
		HttpChannel.getInstance().syncTribeMessages(alice, 1001, now() - DAY, now() + 60, 20, null, false, tribe);
		List<ChannelMessage> msgs = (List<ChannelMessage>) tribe.await().values[0];
		assertEquals("New kettles arrived", msgs.get(0).getContent());
		assertEquals("cnhhupancarol", msgs.get(0).getAuthorId());
		assertEquals(2, msgs.size());
		// fast sync asks for unread messages only: a second one finds none
		Result again = new Result();
		// Same arguments as the call above; the empty result below depends on the first call
		// having already taken the unread messages.
		HttpChannel.getInstance().syncTribeMessages(alice, 1001, now() - DAY, now() + 60, 20, null, false, again);
		assertTrue(((List<ChannelMessage>) again.await().values[0]).isEmpty());
	}

	@Test
	public void roamingPasswordAndSwitch() {
		ChannelSession bob = ChannelTestSupport.login("bob", "bob-pw");
		Result wrong = new Result();
		HttpChannel.getInstance().verifyMessageSyncPwd(bob, "guess", wrong);
		// A wrong roaming password ends in onError with code 5.
		assertEquals(5, wrong.await().code);
		Result right = new Result();
		HttpChannel.getInstance().verifyMessageSyncPwd(bob, "bob-roam", right);
		// The right password succeeds with no callback values at all.
		assertEquals(0, right.await().values.length);

		// carol has roaming off: syncing says so (4) until she opens it
		ChannelSession carol = ChannelTestSupport.login("carol", "carol-pw");
		Result closed = new Result();
		HttpChannel.getInstance().syncP2PMessages(carol, "cnhhupanalice", now() - DAY, now() + 60, 20, null, true, closed);
		assertEquals(4, closed.await().code);
		Result open = new Result();
		HttpChannel.getInstance().enableMessageCloudSync(carol, open, true);
		// Enabling roaming reports Boolean.TRUE as its first success value.
		assertEquals(Boolean.TRUE, open.await().values[0]);
		Result synced = new Result();
		HttpChannel.getInstance().syncP2PMessages(carol, "cnhhupanalice", now() - DAY, now() + 60, 20, null, true, synced);
		// A code still at Integer.MIN_VALUE means onError never ran, so this sync succeeded once
		// roaming was on.
		assertEquals(Integer.MIN_VALUE, synced.await().code);
	}

	@Test
	public void syncTimesOutAfterSixtySecondsAndDropsTheLateReply() throws Exception {
		ChannelSession alice = ChannelTestSupport.login("alice", "alice-pw");
		// hold every pool thread so the reply can't come in time
		final CountDownLatch release = new CountDownLatch(1);
		// All six tasks must be running before the sync starts; held reaching zero within five
		// seconds proves it, otherwise the test fails there.
		final CountDownLatch held = new CountDownLatch(6);
		for (int i = 0; i < 6; i++) {
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
					held.countDown();
					try {
						release.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			});
		}
		assertTrue(held.await(5, TimeUnit.SECONDS));
		final int[] calls = new int[1];
		// Counts every callback, success or error, so the test can show that only one arrives even
		// after the held threads are freed.
		Result result = new Result() {
			@Override
			public void onError(int code, String info) {
				calls[0]++;
				super.onError(code, info);
			}

			@Override
			public void onSuccess(Object... values) {
				calls[0]++;
				super.onSuccess(values);
			}
		};
		HttpChannel.getInstance().syncP2PMessages(alice, "cnhhupanbob", now() - DAY, now() + 60, 20, null, false, result);
		// Advances the main looper's clock by 60 seconds so the sync's timeout fires without real
		// waiting; it is expected to report code 11.
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		assertEquals(11, result.await().code);
		release.countDown();
		// Freeing the pool lets the delayed request finish; half a second later calls must still
		// be 1, so the late reply was not passed to result.
		Thread.sleep(500);
		assertEquals(1, calls[0]);
	}

	@Test
	public void brokenMessageEndsParsingButKeepsTheConversationsBefore() throws Exception {
		// The second entry's msg is a string, not an array; note that uids carry one prefix while
		// the assertions look groups up under another.
		JSONObject reply = new JSONObject("{\"msgs\":[{\"uuid\":7,\"uid\":\"cntaobaobob\",\"time\":5,\"msg\":[[\"T\",\"hi\"]]},"
				+ "{\"uuid\":8,\"uid\":\"cntaobaocarol\",\"time\":6,\"msg\":\"not an array\"},"
				+ "{\"uuid\":9,\"uid\":\"cntaobaodave\",\"time\":7,\"msg\":[[\"T\",\"late\"]]}]}");
		Map<String, List<ChannelMessage>> groups = CloudMsgParser.groupMessagesByUser(reply, "cnhhupanalice");
		// Parsing stops at the broken entry, so dave's valid message after it is lost as well and
		// only bob's group remains.
		assertEquals(1, groups.size());
		assertEquals("hi", groups.get("cnhhupanbob").get(0).getContent());
	}

	@Test
	public void templateThatCannotBeReadIsLeftOut() throws Exception {
		JSONObject reply = new JSONObject("{\"msgs\":[{\"uuid\":7,\"uid\":\"cntaobaobob\",\"type\":33554432,\"msg\":{\"title\":\"Sale\"}},"
				+ "{\"uuid\":8,\"uid\":\"cntaobaobob\",\"time\":6,\"msg\":[[\"T\",\"hi\"]]}]}");
		// With this filter returning false for every type, the typed entry (type 33554432, msg an
		// object) must not stop parsing, and bob's list still starts with the text "hi".
		CloudMsgParser.setTypeFilter(type -> false); // as the app's cloud message managers set it
		try {
			List<ChannelMessage> bob = CloudMsgParser.groupMessagesByUser(reply, "cnhhupanalice").get("cnhhupanbob");
			assertEquals("hi", bob.get(0).getContent());
		} finally {
			// Puts back a filter that is true when bits 24 to 31 of the type are non-zero: for
			// 33554432, (33554432 >> 24) & 0xff is 2, so it passes. Doing this in finally keeps
			// the static filter from carrying into later tests even if the assertion fails.
			CloudMsgParser.setTypeFilter(type -> (type >> 24 & 0xff) != 0);
		}
	}
}
