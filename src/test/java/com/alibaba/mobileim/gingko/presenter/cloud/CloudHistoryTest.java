/*
 * Checks that roaming history fetched from the cloud is shown in a tribe conversation and written
 * to the local store together with its timeline. A first page is loaded and two older pages
 * follow, and each load is awaited through a Done callback. Afterwards the provider must hold the
 * cloud messages and a timeline entry. A refresh of the conversation list must then store the
 * latest cloud message of a P2P conversation once.
 */
package com.alibaba.mobileim.gingko.presenter.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.ImTestSupport;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.provider.MessageContract;
import com.alibaba.mobileim.gingko.model.provider.ProviderContract;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationPresenter2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudHistoryTest {

	static class Done implements IWxCallback {
		/**
		 * Set by onSuccess and polled from the test thread, so it is volatile; errors and progress
		 * are ignored.
		 */
		volatile boolean done;

		public void onSuccess(Object... result) {
			done = true;
		}

		public void onError(int code, String info) {
		}

		public void onProgress(int progress) {
		}
	}

	/**
	 * Collects one column from the rows of an account's table that match the selection, in cursor
	 * order, and gives an empty list when nothing matches.
	 */
	static List<String> stored(Uri table, String column, String where, String... args) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.withAppendedPath(table, "cnhhupanlily"), null, where, args, null);
		List<String> values = new ArrayList<String>();
		while (cursor.moveToNext()) {
			values.add(cursor.getString(cursor.getColumnIndex(column)));
		}
		cursor.close();
		return values;
	}

	@Test
	public void roamingHistoryIsStoredWithItsTimeline() throws Exception {
		ConversationPresenter2 conversations = ImTestSupport.login("lily").getConversationPresenter();
		YWConversation tribe = conversations.getConversation("tribe2002", YWConversationType.Tribe.getValue());
		// pages of two messages: the second goes on from the oldest message of the first
		Done first = new Done();
		// The returned list is kept and read after the later loads, so those loads add their older
		// messages to this same list.
		List<YWMessage> messages = tribe.getMessageLoader().loadMessage(2, first);
		ImTestSupport.await(() -> first.done);
		for (int page = 0; page < 2; page++) {
			Done older = new Done();
			tribe.getMessageLoader().loadMoreMessage(2, older);
			ImTestSupport.await(() -> older.done);
		}
		List<String> contents = new ArrayList<String>();
		for (YWMessage message : messages) {
			contents.add(message.getContent());
		}
		assertTrue(contents.contains("Welcome to the tea club") && contents.contains("New leaves today"));
		// Storage happens after the load callbacks, so this polls until the cloud messages
		// (isCloudMsg=1) are stored and a timeline row contains "starttime".
		ImTestSupport.await(() -> stored(MessageContract.MessageUris.CONTENT_URI, "content",
				"conversationId=? and isCloudMsg=1", "tribe2002").contains("New leaves today")
				&& stored(ProviderContract.TimelineTable.CONTENT_URI, "messageTimeLine", "conversationid=?", "tribe2002")
						.toString().contains("starttime"));

		// the list's refresh stores the latest roaming messages of each P2P conversation
		Done refreshed = new Done();
		// Same arguments as the list refresh used in the other presenter tests: 50, true, true.
		conversations.loadMessagesWithOptions(50, true, true, refreshed);
		ImTestSupport.await(() -> refreshed.done);
		// Exactly one row is expected, so storing the same roaming message must not insert it
		// twice.
		assertEquals(1, stored(MessageContract.MessageUris.CONTENT_URI, "content", "conversationId=? and content=?",
				"cnhhupanruth", "See you at the club").size());
	}
}
