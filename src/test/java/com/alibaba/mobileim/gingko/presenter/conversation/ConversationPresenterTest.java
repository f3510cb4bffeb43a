/*
 * Checks the conversation list through its lifecycle: it loads, updates on pushed P2P and tribe
 * messages, marks read, and removes conversations both from memory and from storage. It also
 * checks a second login reading a stored conversation and a tribe message sent before login. Each
 * test logs in, refreshes or waits for the list, and has a Peer account send messages. It then
 * polls with ImTestSupport.await until the presenter or the provider shows the expected state.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.ImTestSupport;
import com.alibaba.mobileim.ImTestSupport.Peer;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.provider.ConversationContract;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationPresenterTest {

	/** Runs a refresh of the list and waits for its end. */
	static void refresh(ConversationPresenter conversations) throws Exception {
		// An array lets the anonymous callback set the flag that the lambda polls.
		final boolean[] done = new boolean[1];
		conversations.loadMessagesWithOptions(50, true, true, new IWxCallback() {
			public void onSuccess(Object... result) {
				done[0] = true;
			}

			public void onError(int code, String info) {
			}

			public void onProgress(int progress) {
			}
		});
		ImTestSupport.await(() -> done[0]);
	}

	/**
	 * Counts the account's stored conversation rows with the given id, so 0 means removed and 1
	 * means stored once.
	 */
	static int storedConversations(String conversationId) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.withAppendedPath(ConversationContract.Conversations.CONTENT_URI, "cnhhupanlily"), null,
				"conversationId=?", new String[] { conversationId }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void listLoadsUpdatesOnPushesMarksReadAndRemoves() throws Exception {
		LoginPresenter login = ImTestSupport.login("lily");
		final ConversationPresenter conversations = (ConversationPresenter) login.getConversationPresenter();
		refresh(conversations);
		final YWConversation tom = conversations.findConversation("cnhhupantom");
		YWConversation sam = conversations.findConversation("cnhhupansam");
		// After a refresh the latest content of tom's conversation is a real message text, not one
		// starting with the fixed prefix checked here.
		assertFalse(tom.getLatestContent().startsWith("最近联系时间"));

		final List<Object> pushedFrom = new CopyOnWriteArrayList<Object>();
		// The push listener gets a contact's user id for P2P messages and a tribe id for tribe
		// messages, so both kinds land in one list.
		conversations.addPushListener(new IYWPushListener() {
			public void onPushMessage(IYWContact contact, YWMessage message) {
				pushedFrom.add(contact.getUserId());
			}

			public void onPushMessage(YWTribe tribe, YWMessage message) {
				pushedFrom.add(tribe.getTribeId());
			}
		});
		Peer peer = new Peer("tom", "tom-pw");
		peer.send("cntaobaolily", "Is it still there?");
		peer.send(2002L, "Tribe news");
		// A pushed tribe message must create the tribe2002 conversation if it is not yet listed,
		// so both the lookup and its unread count are polled.
		ImTestSupport.await(() -> tom.getUnreadCount() == 1 && conversations.findConversation("tribe2002") != null
				&& conversations.findConversation("tribe2002").getUnreadCount() == 1);
		assertEquals("Is it still there?", tom.getLatestContent());
		assertEquals("Tribe news", conversations.findConversation("tribe2002").getLatestContent());
		// The P2P push reports the contact id "tom" while the conversation is listed as
		// "cnhhupantom"; 2002L is boxed to Long to match the tribe id.
		assertTrue(pushedFrom.contains("tom") && pushedFrom.contains(2002L));
		// A conversation with a new message moves into the first two places of the list.
		assertTrue(conversations.getConversations().indexOf(tom) < 2);

		conversations.markReaded(tom);
		ImTestSupport.await(() -> tom.getUnreadCount() == 0);
		// Only the unread tribe message is left, so the total is 1.
		assertEquals(1, conversations.getUnreadCount());

		conversations.removeConversation(sam);
		assertNull(conversations.findConversation("cnhhupansam"));
		// Removal leaves the in-memory list at once but the provider later; the tribe row must
		// still be stored once, not duplicated.
		ImTestSupport.await(() -> storedConversations("cnhhupansam") == 0 && storedConversations("tribe2002") == 1);
	}

	@Test
	public void storedConversationTakesAMessageAfterTheNextLoginOnce() throws Exception {
		// The first login's refresh writes the list to storage; the second login gets a new
		// presenter that loads it.
		refresh((ConversationPresenter) ImTestSupport.login("lily").getConversationPresenter());
		final ConversationPresenter conversations = (ConversationPresenter) ImTestSupport.login("lily").getConversationPresenter();
		ImTestSupport.await(() -> conversations.findConversation("cnhhupantom") != null);
		new Peer("tom", "tom-pw").send("cntaobaolily", "Still open?");
		ImTestSupport.await(() -> "Still open?".equals(conversations.findConversation("cnhhupantom").getLatestContent()));
		int listed = 0;
		for (YWConversation conversation : conversations.getConversations()) {
			listed += "cnhhupantom".equals(conversation.getConversationId()) ? 1 : 0;
		}
		// The new message must update the loaded conversation, not add a second entry with the
		// same id.
		assertEquals(1, listed);
	}

	@Test
	public void receivedTribesMessageSentWhileLoggedOutComesAtLogin() throws Exception {
		// The tribe message is sent before sam logs in, so it must arrive through the login
		// itself.
		new Peer("leo", "leo-pw").send(3003L, "Jam tasting on Friday");
		final ConversationPresenter conversations = (ConversationPresenter) ImTestSupport.login("sam").getConversationPresenter();
		ImTestSupport.await(() -> conversations.findConversation("tribe3003") != null
				&& conversations.findConversation("tribe3003").getUnreadCount() == 1);
		assertEquals("Jam tasting on Friday", conversations.findConversation("tribe3003").getLatestContent());
	}
}
