/*
 * Checks paging of a conversation's messages with time dividers, sending a message and the failure
 * path for an unknown receiver. Messages from a Peer are awaited until they are stored. Pages are
 * then loaded through the message loader into one list that grows at the front, and the first item
 * of each page carries a time divider. Sent messages are checked in the peer's inbox and in the
 * provider by their hasSend state.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.ImTestSupport;
import com.alibaba.mobileim.ImTestSupport.Peer;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.provider.MessageContract;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationPresenter2;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationMessagePresenterTest {

	/**
	 * Keeps what the last success or error delivered; both fields are volatile because they are
	 * polled from the test thread.
	 */
	static class Result implements IWxCallback {
		volatile Object[] values;
		volatile Integer code;

		public void onSuccess(Object... result) {
			values = result;
		}

		public void onError(int code, String info) {
			this.code = code;
		}

		public void onProgress(int progress) {
		}
	}

	/**
	 * Counts the account's stored message rows matching the selection.
	 */
	static int stored(String where, String... args) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.withAppendedPath(MessageContract.MessageUris.CONTENT_URI, "cnhhupanlily"), null, where, args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Each message gets a new UUID as its id, so two messages with the same text stay distinct.
	 */
	static Message text(String content) {
		Message message = new Message();
		message.setMsgId(WXUtil.getUUID());
		message.setContent(content);
		return message;
	}

	@Test
	public void messagesPageWithTimeDividersAndASentOneIsStoredAndDelivered() throws Exception {
		ConversationPresenter2 conversations = ImTestSupport.login("lily").getConversationPresenter();
		Result refreshed = new Result();
		conversations.loadMessagesWithOptions(50, true, true, refreshed);
		ImTestSupport.await(() -> refreshed.values != null);
		Peer tom = new Peer("tom", "tom-pw");
		// Empties tom's inbox first, so the poll after sending returns only lily's reply.
		tom.poll();
		tom.send("cntaobaolily", "first");
		tom.send("cntaobaolily", "second");
		// Waits for both the unread count and the stored row, so the loader below reads messages
		// that are already in the store.
		ImTestSupport.await(() -> conversations.findConversation("cnhhupantom") != null
				&& conversations.findConversation("cnhhupantom").getUnreadCount() == 2
				&& stored("conversationId=? and content=?", "cnhhupantom", "second") == 1);
		YWConversation conversation = conversations.findConversation("cnhhupantom");

		conversation.getMessageLoader().addMessageListener(new IYWMessageListener() {
			public void onItemComing() {
			}

			public void onItemUpdated() {
			}
		});
		Result page = new Result();
		// The two newest messages come in time order, with "second" last. Only the first carries a
		// visible time divider, so the next message close in time gets none.
		List<YWMessage> messages = conversation.getMessageLoader().loadMessage(2, page);
		ImTestSupport.await(() -> page.values != null);
		assertEquals(2, messages.size());
		assertEquals("second", messages.get(1).getContent());
		assertNotNull(((Message) messages.get(0)).getMessageTimeVisable());
		assertNull(((Message) messages.get(1)).getMessageTimeVisable());
		Result more = new Result();
		// Older messages go in front of the same list, so it grows from 2 to 4 and stays in
		// ascending time order.
		conversation.getMessageLoader().loadMoreMessage(2, more);
		ImTestSupport.await(() -> more.values != null);
		assertEquals(4, messages.size());
		assertTrue(messages.get(1).getTime() <= messages.get(2).getTime());
		// The new first item takes the divider, as the start of the loaded range.
		assertNotNull(((Message) messages.get(0)).getMessageTimeVisable());

		Message sent = text("On my way");
		Result delivery = new Result();
		// A send that succeeds marks the message as sent on the same object and stores it with
		// hasSend=2.
		conversation.getMessageSender().sendMessage(sent, 120, delivery);
		ImTestSupport.await(() -> delivery.values != null);
		assertEquals(YWMessageType.SendState.sended, sent.getHasSend());
		JSONArray received = tom.poll();
		// The reply text sits at msg[0][1] of the first entry the peer's poll returns.
		assertEquals("On my way", received.getJSONObject(0).getJSONArray("msg").getJSONArray(0).getString(1));
		ImTestSupport.await(() -> stored("content=? and hasSend=2", "On my way") == 1);

		// the server knows no such account: the send fails and the message is kept unsent
		YWConversation nobody = conversations.getConversation("cnhhupannobody", YWConversationType.P2P.getValue());
		Message lost = text("Hello?");
		Result failure = new Result();
		nobody.getMessageSender().sendMessage(lost, 120, failure);
		ImTestSupport.await(() -> failure.code != null);
		// The server's error code 51007 is passed through unchanged to onError.
		assertEquals(51007, (int) failure.code);
		// The failed message is still stored, with hasSend=0.
		ImTestSupport.await(() -> stored("content=? and hasSend=0", "Hello?") == 1);
	}
}
