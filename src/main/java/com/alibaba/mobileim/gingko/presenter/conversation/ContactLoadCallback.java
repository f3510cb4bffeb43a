/*
 * Turns a recent-contacts result into conversation models and reports success or failure with
 * timing. onSuccess reads result[0] as a list of RankInfo and result[1] as the sync time. It drops
 * the account's own entry and blocked contacts, builds one Conversation per remaining label, and
 * merges models that map to the same conversation id. The list is then handed to a
 * ContactLoadResultTask posted on the presenter's handler, which later calls back the caller. Both
 * outcomes commit the same custom event: success carries "1", failure carries "0" plus the error
 * code.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.contact.RankInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.conversation.Conversation;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class ContactLoadCallback implements IWxCallback {

	final ConversationPresenter presenter;
	final IWxCallback callback;
	/**
	 * Sent in the timing event as "1" when true and "0" otherwise.
	 */
	final boolean isRefresh;
	/**
	 * Subtracted from SystemClock.elapsedRealtime(), so the caller must take it from that same
	 * clock for the elapsed value to be meaningful.
	 */
	final long startTime;

	ContactLoadCallback(ConversationPresenter presenter,
			IWxCallback callback, boolean isRefresh,
			long startTime) {
		this.presenter = presenter;
		this.callback = callback;
		this.isRefresh = isRefresh;
		this.startTime = startTime;
	}

	public void onProgress(int progress) {
		if (this.callback != null)
			this.callback.onProgress(progress);
	}

	public void onSuccess(Object[] result) {
		if ((result != null) && (result.length >= 2)) {
			try {
				// Going through String.valueOf accepts either a numeric object or a numeric
				// string. A parse failure is only logged, and the contact list is still processed.
				long syncTime = Long.valueOf(String.valueOf(result[1]))
						.longValue();
				this.presenter.syncState.setSyncTime(syncTime);
			} catch (Exception e) {
				WxLog.w(ConversationPresenter.TAG, e);
			}
			List rankList = (List) result[0];
			if (rankList != null) {
				WxLog.d("myg", "获取最近联系人成功，开始获取最近联系人会话，count = "
						+ rankList.size());
				ArrayList names = new ArrayList();
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"MM 月 dd 日  HH:mm", Locale.getDefault());
				List conversations = new ArrayList();
				Iterator rankIterator = rankList.iterator();
				while (rankIterator.hasNext()) {
					RankInfo rankInfo = (RankInfo) rankIterator.next();
					// The account's own label is skipped, so no conversation is built with
					// oneself.
					if (!this.presenter.account.getAccountId().equals(
							rankInfo.getLabel())) {
						IWxContact contact = this.presenter.contactManager
								.getContact(rankInfo.getLabel());
						if ((contact != null)
								&& (contact.isBlocked())) {
							continue;
						}
						// A label is collected only after the self and blocked checks, so the
						// names returned to the caller match the models built.
						names.add(rankInfo.getLabel());
						// The score is treated as seconds: it is scaled by 1000 for the displayed
						// date but stored unscaled as the message time.
						String content = "最近联系时间："
								+ dateFormat.format(new Date(
										1000L * rankInfo.getScore()));
						String conversationId = ConversationIds.toMainAccountId(rankInfo
								.getLabel());
						Conversation model = new Conversation(
								conversationId);
						model.setContent(content);
						model.setMessageTime(rankInfo.getScore());
						model.setUserIds(new String[] { rankInfo.getLabel() });
						// P2P is chosen only when toMainAccountId leaves the label unchanged and
						// the contact is unknown or not a seller. For example, a label mapped to a
						// different main id, or a seller contact, becomes SHOP.
						if ((TextUtils.equals(conversationId,
								rankInfo.getLabel()))
								&& (contact == null || !contact.isSeller())) {
							model.setType(YWConversationType.P2P);
						} else {
							model.setType(YWConversationType.SHOP);
						}
						// Every model reaches the presenter before the duplicate check, so the
						// merge below changes only the list passed to the result task.
						this.presenter.addConversation(model);
						// merge into an already collected conversation with the same id
						Iterator existingIterator = conversations.iterator();
						boolean merged = false;
						while (existingIterator.hasNext()) {
							Conversation existing = (Conversation) existingIterator.next();
							// Labels that map to the same main account id collapse into one entry.
							// SHOP wins over P2P, and the user ids are combined.
							if (existing.getConversationId().equals(model.getConversationId())) {
								merged = true;
								if (model.getType() == YWConversationType.SHOP)
									existing.setType(model.getType());
								String[] newIds = model
										.getUserIds();
								String[] existingIds = existing
										.getUserIds();
								ArrayList mergedIds = new ArrayList();
								if (existingIds == null) {
									existing.setUserIds(newIds);
								} else {
									int count = existingIds.length;
									for (int j = 0; j < count; j++)
										mergedIds
												.add(existingIds[j]);
									count = newIds.length;
									// Each new id is moved to the end without being duplicated:
									// existing [a, b] merged with new [a] gives [b, a].
									for (int j = 0; j < count; j++) {
										mergedIds.remove(newIds[j]);
										mergedIds.add(newIds[j]);
									}
									String[] mergedArray = new String[mergedIds
											.size()];
									mergedIds
											.toArray(mergedArray);
									existing.setUserIds(mergedArray);
								}
								break;
							}
						}
						if (!merged)
							conversations.add(model);
					}
				}
				// The cache merge and the caller's success callback run later on the handler
				// thread, not inside this method.
				this.presenter.handler.post(new ContactLoadResultTask(this,
						conversations, result, names));
				boolean refresh = this.isRefresh;
				int refreshFlag = 0;
				if (refresh)
					refreshFlag = 1;
				long elapsed = SystemClock.elapsedRealtime() - this.startTime;
				UTWrapper.commitCustomUTEvent("Page_SessionList", 65117, false,
						String.valueOf(refreshFlag), "1", String.valueOf(elapsed), null);
				return;
			}
		}
		// A null result, one with fewer than two entries, or a null list all end here as error
		// code 0 with empty info.
		onError(0, "");
	}

	public void onError(int code, String info) {
		if (this.callback != null)
			this.callback.onError(code, info);
		boolean refresh = this.isRefresh;
		int refreshFlag = 0;
		if (refresh)
			refreshFlag = 1;
		long elapsed = SystemClock.elapsedRealtime() - this.startTime;
		HashMap properties = new HashMap();
		properties.put("code", String.valueOf(code));
		UTWrapper.commitCustomUTEvent("Page_SessionList", 65117, false,
				String.valueOf(refreshFlag), "0", String.valueOf(elapsed), properties);
	}
}
