/*
 * A single ConversationCallbacks cache owns the list; every find, add, remove and clear goes
 * through it, and its ItemUpdateCallback is wired to this presenter. A refresh runs in stages:
 * LatestContactRequest answers ContactLoadCallback, which hands off to an inner callback that
 * either answers the caller or starts a cloud batch through ConversationListCallback. Pushes, read
 * notices and local reads are handled by tasks posted to one main-thread Handler, so they change
 * the list in the order they were posted. Listener sets are copy-on-write, so they can change
 * while a notification walks them.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.RequestDispatcher;
import com.alibaba.mobileim.channel.cloud.contact.DeleteContactRequest;
import com.alibaba.mobileim.channel.cloud.contact.LatestContactRequest;
import com.alibaba.mobileim.channel.event.IChannelListener;
import com.alibaba.mobileim.channel.event.IChannelNotifyListener;
import com.alibaba.mobileim.channel.event.ILoginListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationUpdateModel;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.conversation.Conversation;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.provider.ConversationContract;
import com.alibaba.mobileim.gingko.presenter.cloud.CloudMsgManagerFactory;
import com.alibaba.mobileim.gingko.presenter.contact.ContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ContactPresenter;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.message.ConversationStore;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.login.YWConnectionState;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in account's conversation list: loaded from the store at login, merged on refresh
 * with the server's recent contacts (then their latest roaming messages), and kept up to date by the
 * messages the channel pushes (P2P and tribe), on the main thread. A conversation read, removed,
 * pinned or changed is stored at once; listeners hear of each change.
 */
public class ConversationPresenter implements ConversationPresenter2, IChannelListener, IChannelNotifyListener,
		ILoginListener {
	static final String TAG = "ConversationPresenter";
	/**
	 * How many recent contacts refresh() asks the server for.
	 */
	private static final int RECENT_COUNT = 50;
	/** Cloud scene of a read mark: the account's clients hear it as a read notice. */
	private static final int SCENE_READ = 4110;

	/**
	 * The volatile field lets a time set on one thread be seen by the thread that builds the next
	 * LatestContactRequest; it stays 0 until setSyncTime is called.
	 */
	static class SyncState {
		volatile long syncTime;

		void setSyncTime(long syncTime) {
			this.syncTime = syncTime;
		}
	}

	final LoginPresenter presenter;
	final ChannelSession account;
	final Context context;
	/**
	 * Tied to the main looper, so every task posted here runs on the UI thread, one at a time.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The only holder of the conversations; the methods below all read and change the list through
	 * it.
	 */
	final ConversationCallbacks conversationCache;
	final Set<IYWConversationListener> conversationListeners = new CopyOnWriteArraySet<IYWConversationListener>();
	final Set<IYWPushListener> pushListeners = new CopyOnWriteArraySet<IYWPushListener>();
	final SyncState syncState = new SyncState();
	final TribeManager tribeManager;
	/**
	 * Not final: setContactManager may swap it, and findTribeConversation asks it whether a user
	 * is a seller.
	 */
	ContactManager contactManager;

	public ConversationPresenter(LoginPresenter presenter, Context context, ContactPresenter contactPresenter) {
		this.presenter = presenter;
		this.account = presenter.getChannel();
		this.context = context;
		this.contactManager = contactPresenter;
		this.tribeManager = presenter.getTribeManager();
		this.conversationCache = new ConversationCallbacks(context, presenter);
		// The listener is set right after the cache is made, so the cache has it before any
		// conversation is loaded.
		this.conversationCache.setListener(new ItemUpdateCallback(this));
	}

	/**
	 * A null argument is ignored, so the ContactPresenter from the constructor stays in use.
	 */
	public void setContactManager(ContactManager contactManager) {
		if (contactManager != null) {
			this.contactManager = contactManager;
		}
	}

	/** Loads the stored conversations (the list fills on the main thread). */
	public void refresh2() {
		conversationCache.loadConversations();
	}

	/** Reads whether roaming is open for the account. */
	public void retryLoadSyncConfig() {
		presenter.getSyncTask().syncNowWithCallback(new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				// Only the first result is logged; nothing is kept from this sync.
				WxLog.d(TAG, "roaming stat " + result[0]);
			}

			@Override
			public void onError(int code, String info) {
				WxLog.w(TAG, "roaming stat failed " + code);
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	/** The account's connection changed: the list's listeners redraw. */
	@Override
	public void notifyConnection(YWConnectionState state, int status) {
		// Every listener redraws, whatever the state and status.
		for (IYWConversationListener listener : conversationListeners) {
			listener.onItemUpdated();
		}
	}

	String getUserId() {
		return account.getUserId();
	}

	/** Messages older than this (the time the conversation was read up to) are not unread. */
	long nextMessageId(String userId, MessageItem firstMessage, String conversationId) {
		ConversationStore store = presenter.getMessageStore();
		// With no message store yet this gives 0; otherwise it is the stored last time for the
		// conversation. userId and firstMessage are not used.
		return store == null ? 0 : store.getLastTime(conversationId, true);
	}

	int getMaxSequence() {
		return getUnreadCount();
	}

	YWConversation getConversation(String conversationId) {
		return findConversation(conversationId);
	}

	/** The P2P conversation with userId, made (a shop's if shop) when there is none yet. */
	ConversationImpl findTribeConversation(String userId, boolean shop) {
		// The cache holds ConversationImpl items, so the cast holds for anything it returns.
		ConversationImpl conversation = (ConversationImpl) findConversation(userId);
		if (conversation == null) {
			Conversation model = new Conversation(userId);
			// With ContactPresenter as the manager, this never returns null; it also caches a bare
			// contact and may start fetching its profile.
			IWxContact contact = contactManager.getContact(userId);
			// The shop flag takes precedence; without it, only a contact whose isSeller is true
			// gets a shop conversation.
			if (shop || contact != null && contact.isSeller()) {
				model.setType(YWConversationType.SHOP);
				// A shop conversation lists its single user as its member.
				model.setUserIds(new String[] { userId });
				conversation = new OnlineTargetP2PConversation(presenter, conversationCache, model, context);
			} else {
				model.setType(YWConversationType.P2P);
				// Any other user gets a P2P model, held in a TribeConversation.
				conversation = new TribeConversation(presenter, conversationCache, model, context);
			}
			// Cached at once, so the next call finds this one instead of making a second.
			conversationCache.addConversation(conversation);
		}
		return conversation;
	}

	/** The tribe conversation ("tribe" + tribe id), made when there is none yet. */
	ConversationImpl getContactConversation(String conversationId) {
		ConversationImpl conversation = (ConversationImpl) findConversation(conversationId);
		if (conversation == null) {
			Conversation model = new Conversation(conversationId);
			model.setType(YWConversationType.Tribe);
			conversation = new ContactConversation(presenter, conversationCache, model, context);
			conversationCache.addConversation(conversation);
		}
		return conversation;
	}

	/** Stores a conversation not stored yet (a stored one keeps its row). */
	void addConversation(Conversation model) {
		// Asynchronous: the row may not be written yet when this returns.
		ContentProviderHelper.insertAsync(context, ConversationContract.Conversations.CONTENT_URI,
				account.getAccountId(), model.toContentValues());
	}

	@Override
	public boolean updateCustomConversation(YWCustomConversationUpdateModel updateModel) {
		YWConversation conversation = findConversation(updateModel.getIdentity());
		// Only custom conversations can be updated; a missing id or any other kind returns false
		// with nothing changed.
		if (!(conversation instanceof CustomConversation)) {
			return false;
		}
		Conversation model = ((ConversationImpl) conversation).getModel();
		model.setContent(updateModel.getContent());
		model.setMessageTime(updateModel.getLastestTime());
		// The changed item goes back to the cache, the same call setConversationTop uses to save a
		// change.
		conversationCache.addConversation((ConversationImpl) conversation);
		return true;
	}

	@Override
	public void loadMessages(int count, IWxCallback callback) {
		// Not a refresh, and without the roaming-message stage.
		loadMessagesWithOptions(count, false, false, callback);
	}

	/**
	 * Merges the server's recent contacts (up to count) into the list; with syncMessages the latest
	 * roaming messages of the list's conversations are then stored and shown. The callback hears
	 * the contacts' ids, or (syncMessages) that the messages are in.
	 */
	@Override
	public void loadMessagesWithOptions(int count, boolean isRefresh, final boolean syncMessages,
			final IWxCallback callback) {
		// Runs once the contacts are merged; it decides whether the caller hears now or only after
		// the cloud batch.
		IWxCallback contactsLoaded = new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				if (syncMessages) {
					// The list is read after the merge, so new contacts' conversations are
					// included; ConversationListCallback carries the caller's callback to the end
					// of the batch.
					CloudMsgManagerFactory.createCloudManager(context, account).batchOperate(0, getConversations(),
							new ConversationListCallback(ConversationPresenter.this, callback));
				} else if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onError(int code, String info) {
				if (callback != null) {
					callback.onError(code, info);
				}
			}

			@Override
			public void onProgress(int progress) {
			}
		};
		// A refresh passes false where a plain load passes true. The start time comes from
		// elapsedRealtime, a clock that does not jump when the wall clock is changed.
		new LatestContactRequest(account, count, !isRefresh, syncState.syncTime, IMChannel.getAppId(), null,
				new ContactLoadCallback(this, contactsLoaded, isRefresh, SystemClock.elapsedRealtime())).request();
	}

	@Override
	public void addConversation(YWConversation conversation) {
		// The argument must be a ConversationImpl; any other YWConversation fails the cast.
		conversationCache.addConversation((ConversationImpl) conversation);
	}

	@Override
	public void setConversationTop(YWConversation conversation, boolean top, IWxCallback callback) {
		((ConversationImpl) conversation).setTop(top);
		// The top flag is set first so the cache saves the new value.
		conversationCache.addConversation((ConversationImpl) conversation);
		if (callback != null) {
			// The callback hears right away, without waiting for the save.
			callback.onSuccess();
		}
	}

	/** Marks the conversation read; the account's other clients hear of it. */
	public void markReaded(YWConversation conversation) {
		YWMessage last = conversation.getLastestMessage();
		// An empty conversation gives msgId 0 and a null sendId.
		long msgId = last == null ? 0 : last.getMsgId();
		String sendId = last == null ? null : last.getAuthorId();
		// The same task that onReadNotify posts, so local reads and reads from other clients take
		// one path on the main thread.
		handler.post(new MarkReadTask(this, conversation.getConversationId(), msgId, sendId));
		ConversationStore store = presenter.getMessageStore();
		if (store != null) {
			// Without a message store, only the list and the server hear of the read.
			store.markRead(conversation, msgId);
		}
		try {
			// With a null sendId, org.json's put removes the key, so the notice then carries only
			// cvsId and msgId.
			JSONObject read = new JSONObject().put("cvsId", conversation.getConversationId()).put("msgId", msgId)
					.put("sendId", sendId);
			RequestDispatcher.getInstance().sendCommonCmd(account, null, 1, SCENE_READ, read.toString());
		} catch (JSONException e) {
			// put only throws for a null name or a non-finite number, and neither occurs here, so
			// the checked exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int getUnreadCount() {
		int count = 0;
		// Sums every conversation in the list; for example, unread counts of 2 and 3 give 5, and
		// an empty list gives 0.
		for (YWConversation conversation : getConversations()) {
			count += conversation.getUnreadCount();
		}
		return count;
	}

	@Override
	public void addPushListener(IYWPushListener listener) {
		// A set, so adding the same listener twice keeps one entry and removing an unknown one
		// does nothing.
		pushListeners.add(listener);
	}

	@Override
	public void addConversationListener(IYWConversationListener listener) {
		conversationListeners.add(listener);
	}

	@Override
	public void removePushListener(IYWPushListener listener) {
		pushListeners.remove(listener);
	}

	@Override
	public void removeConversationListener(IYWConversationListener listener) {
		conversationListeners.remove(listener);
	}

	/** Removes the conversation and its messages, here and from the server's recent contacts. */
	@Override
	public void removeConversation(YWConversation conversation) {
		// Dropped from the cache first, whatever the server later answers.
		conversationCache.removeConversation(conversation.getConversationId());
		// Tribe conversations stay on the server's recent contacts; only the others are deleted
		// there.
		if (conversation.getConversationType() != YWConversationType.Tribe) {
			new DeleteContactRequest(account, Collections.singletonList(conversation.getConversationId()),
					IMChannel.getAppId(), new RemoveCvsCallback(this)).request();
		}
	}

	@Override
	public YWConversation findConversation(String conversationId) {
		return conversationCache.findConversation(conversationId);
	}

	@Override
	public List<YWConversation> getConversations() {
		return conversationCache.getConversations();
	}

	/** The conversation with the id, made when there is none: a tribe's for type Tribe, else P2P. */
	@Override
	public YWConversation getConversation(String conversationId, int type) {
		// The type is compared as an int; Tribe makes a tribe conversation, SHOP sets the shop
		// flag below, and any other value falls through to the P2P path.
		if (type == YWConversationType.Tribe.getValue()) {
			return getContactConversation(conversationId);
		}
		return findTribeConversation(conversationId, type == YWConversationType.SHOP.getValue());
	}

	@Override
	public void clearConversations() {
		conversationCache.clearAll();
	}

	/** Merges the server's recent contacts and their latest messages. */
	@Override
	public void refresh() {
		// Asks for 50 contacts as a refresh, syncs their messages, and reports to no one.
		loadMessagesWithOptions(RECENT_COUNT, true, true, null);
	}

	@Override
	public void onPushMessages(Map<String, List<ChannelMessage>> messages) {
		// One sender gets a task of its own. Two or more, or an empty map, get a task that walks
		// the caller's map later on the main thread, so the map must not change until then.
		if (messages.size() == 1) {
			Map.Entry<String, List<ChannelMessage>> entry = messages.entrySet().iterator().next();
			handler.post(new PushMessageTask(this, entry.getKey(), entry.getValue(), -1, true));
		} else {
			handler.post(new PushIterationTask(this, messages.entrySet().iterator(), true));
		}
	}

	@Override
	public void onPushTribeMessages(long tribeId, List<ChannelMessage> messages) {
		// The id matches the one getContactConversation uses, e.g. tribe 12345 becomes
		// "tribe12345".
		handler.post(new TribePushTask(this, "tribe" + tribeId, messages, true, tribeId));
	}

	@Override
	public void onReadNotify(String conversationId, long messageId, String sendId) {
		handler.post(new MarkReadTask(this, conversationId, messageId, sendId));
	}

	/**
	 * The login events are ignored; the list hears about the connection only through
	 * notifyConnection.
	 */
	@Override
	public void onLoginSuccess(String userId, String nickName) {
	}

	@Override
	public void onConnecting() {
	}

	@Override
	public void onNetworkReady() {
	}

	@Override
	public void onLoginAddress(String address) {
	}

	@Override
	public void onLoginInfo(String uid, String secret) {
	}

	@Override
	public void onLoginFail(int code) {
	}

	@Override
	public void onStatus(int status, int arg1, int arg2) {
	}

	@Override
	public void onKick(byte code) {
	}

	@Override
	public void onForceDisconnect(byte code, String msg, String userId) {
	}

	@Override
	public void onLogout() {
	}
}
