/*
 * Fetches cloud-stored recent messages for a batch of conversations and reports them to one
 * callback, through a singleton driven by batchOperate. batchOperate arms a 120 s timeout and
 * hands the list to a worker HandlerThread. There startSync splits it into P2P/shop and tribe
 * conversations, sets pendingCount, and sends one batch P2P request plus one request per tribe.
 * Replies are parsed on the worker and posted to the main thread, which lowers pendingCount. When
 * the count reaches zero, or on timeout or finishSync, the callback gets its final call and
 * recycleInstance discards the singleton and its thread.
 */
package com.alibaba.mobileim.gingko.presenter.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationItem;
import com.alibaba.mobileim.gingko.presenter.conversation.TribePresenter;
import com.alibaba.mobileim.gingko.presenter.message.MessageConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudRecentMsgManager implements ConversationBatchCallback {

	/**
	 * Set by getInstance and cleared by recycleInstance, so each batch after a recycle gets a new
	 * manager and worker thread.
	 */
	private static CloudRecentMsgManager instance;
	private ChannelSession channel;
	/**
	 * Runs startSync and parses replies; release quits it, so this object cannot serve another
	 * batch after being recycled.
	 */
	private HandlerThread syncThread = new HandlerThread("CloudRecentMsgMgr");
	private Handler workHandler;
	/**
	 * Main-thread handler; every change to pendingCount is posted through it, so the counter is
	 * only touched on one thread.
	 */
	Handler mainHandler;
	String userId;
	Context context;
	private MessageConverter messageConverter;
	/**
	 * Callback of the batch in progress; non-null means a batch is running, and release sets it
	 * back to null.
	 */
	IWxCallback callback;
	/**
	 * Number of conversation results still awaited; set by setPendingCount and lowered by the
	 * notify methods and discountPending.
	 */
	int pendingCount = 0;
	/**
	 * Server timestamp from the last P2P reply, passed to callback.onSuccess with each partial
	 * result and reset to 0 when a batch ends.
	 */
	long syncTimestamp = 0;
	private int loadMsgType = 0;

	private CloudRecentMsgManager(Context context, ChannelSession channel) {
		this.context = context;
		syncThread.start();
		workHandler = new Handler(syncThread.getLooper());
		mainHandler = new Handler(this.context.getMainLooper());
		this.userId = channel.getUserId();
		this.channel = channel;
		this.messageConverter = new MessageConverter(this.context, userId);
	}

	public static CloudRecentMsgManager getInstance(Context context, ChannelSession channel) {
		if (instance == null) {
			instance = new CloudRecentMsgManager(context, channel);
		}
		return instance;
	}

	/**
	 * Counts one result as done on the main thread and reports it; a null id or data is reported
	 * as an empty map. If no results remain, it sends the final onSuccess(), cancels the timeout
	 * and recycles the singleton.
	 */
	private void notifyBatchItem(final String conversationId, final List<Message> data,
			final String backStr) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Map<String, List<Message>> results = new HashMap<String, List<Message>>();
				pendingCount--;
				if (conversationId != null && data != null) {
					results.put(conversationId, data);
				}
				if (callback != null) {
					callback.onSuccess(syncTimestamp, results, backStr);
				}
				if (pendingCount == 0) {
					if (callback != null) {
						WxLog.d("", "jdoe.dev 批量请求消息全部结束 成功");
						callback.onSuccess();
						mainHandler.removeCallbacks(timeoutRunnable);
						syncTimestamp = 0;
						pendingCount = 0;
						recycleInstance();
					}
				}

			}
		});
	}

	/**
	 * Lowers pendingCount by the map size, so pendingCount 43 with 5 entries drops to 38. The
	 * ending check is <= 0. A null or empty map returns without counting, and the batch then ends
	 * only through other results or the timeout.
	 */
	private void notifyBatchSuccess(final Map<String, List<Message>> results) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (results == null || results.isEmpty()) {
					return;
				}
				pendingCount -= results.size();
				if (callback != null) {
					callback.onSuccess(syncTimestamp, results, "");
				}
				if (pendingCount <= 0) {
					if (callback != null) {
						WxLog.d("", "jdoe.dev 批量请求消息全部结束 成功");
						callback.onSuccess();
						mainHandler.removeCallbacks(timeoutRunnable);
						syncTimestamp = 0;
						pendingCount = 0;
						recycleInstance();
					}
				}
			}
		});
	}

	/**
	 * Counts one failed result and forwards errCode and errInfo. If it was the last awaited
	 * result, the batch ends with onSuccess(errInfo) instead of onSuccess().
	 */
	private void notifyError(final int errCode, final String errInfo) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				pendingCount--;
				if (callback != null) {
					callback.onError(errCode, errInfo);
				}
				if (pendingCount == 0) {
					if (callback != null) {
						WxLog.d("", "jdoe.dev 批量请求消息全部结束 部分失败");
						callback.onSuccess(errInfo);
						mainHandler.removeCallbacks(timeoutRunnable);
						syncTimestamp = 0;
						pendingCount = 0;
						recycleInstance();
					}
				}
			}
		});
	}

	/**
	 * After 120 s, ends the batch through onSuccess() and drops the singleton.
	 */
	Runnable timeoutRunnable = new Runnable() {

		@Override
		public void run() {
			// Ends the batch without looking at pendingCount; each completion path removes this
			// runnable first, so it fires only when results stop arriving.
			if (callback != null) {
				callback.onSuccess();
			}
			syncTimestamp = 0;
			pendingCount = 0;
			recycleInstance();
		}
	};

	/**
	 * Ends a batch that produced no per-conversation results. Code 3 (nothing to sync) is reported
	 * as onSuccess(result) and any other code as onError. Then the timeout is cancelled and the
	 * singleton recycled.
	 */
	final void finishSync(final int code, final String result) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				// 3: 没有需要同步的消息
				if (code == 3) {
					if (callback != null) {
						callback.onSuccess(result);
					}
				} else {
					if (callback != null) {
						callback.onError(code, result);
					}
				}
				mainHandler.removeCallbacks(timeoutRunnable);
				syncTimestamp = 0;
				pendingCount = 0;
				recycleInstance();
			}
		});
	}

	/**
	 * A request that arrives while callback is set is not run: the running batch's callback gets
	 * onProgress(50), and the new callback is never used.
	 */
	@Override
	public void batchOperate(final int msgType, final List<YWConversation> csvList,
			IWxCallback callback) {
		WxLog.d("", "jdoe.dev loadMsgType == " + msgType + " start");
		if (this.callback != null) {
			this.callback.onProgress(50);
			return;
		}
		this.callback = callback;
		this.callback.onProgress(0);
		// Empty input finishes at once with code 3 and never arms the timeout.
		if (csvList == null || csvList.isEmpty()) {
			finishSync(3, null);
			return;
		}

		// The list is copied before it crosses to the worker thread, so later changes by the
		// caller do not reach the sync.
		final ArrayList<YWConversation> conversationCopy = new ArrayList<YWConversation>(csvList);
		// The timeout is armed before the worker starts, so it can still end a batch whose replies
		// never all arrive.
		mainHandler.postDelayed(timeoutRunnable, 120000);

		workHandler.post(new Runnable() {

			@Override
			public void run() {
				WxLog.d("", "jdoe.dev loadMsgType == " + msgType + " startloadMsgs");
				int code = startSync(msgType, conversationCopy);
				// 6: 已开始同步，结果由回调通知
				if (code != 6) {
					finishSync(code, null);
				}
			}
		});
	}

	/**
	 * Adds the item only for msgType 0 or 1; any other type leaves both lists empty, and startSync
	 * then returns 3.
	 */
	private void addToListByType(int msgType, List<YWConversation> list, YWConversation item) {
		if (list == null) {
			return;
		}
		switch (msgType) {
		case 0:
			list.add(item);
			break;
		case 1:
			list.add(item);
			break;
		}
	}

	/**
	 * 拉消息
	 */
	private int startSync(int msgType, List<YWConversation> csvList) {
		if (csvList == null) {
			return 3;
		}
		WxLog.d("rlee", "csvList = " + csvList.size());
		List<YWConversation> conversaitonP2P = new ArrayList<YWConversation>();
		List<YWConversation> conversaitonTribe = new ArrayList<YWConversation>();
		for (YWConversation tmp : csvList) {
			// Each item is cast to ConversationItem, so the list must hold only ConversationItem
			// instances.
			YWConversationType conversationType = ((ConversationItem) tmp).getConversationType();
			WxLog.d("rlee", "conversationType = " + conversationType.toString());
			switch (conversationType) {
			case P2P:
			case SHOP:
				addToListByType(msgType, conversaitonP2P, tmp);
				break;
			case Tribe:
				// Tribes are kept only as TribePresenter, because syncTribeHistory needs
				// getTribeId to send the request.
				if (tmp instanceof TribePresenter) {
					addToListByType(msgType, conversaitonTribe, tmp);
				}
				break;
			default:
				break;
			}
		}
		int tribeCount = conversaitonTribe.size();
		int p2pCount = conversaitonP2P.size();
		WxLog.d("rlee", "P2Psize = " + p2pCount + ", TribeSize = " + tribeCount);
		if (p2pCount + tribeCount == 0) {
			return 3;
		}
		// Only the first 40 P2P conversations are requested, so 3 tribes and 50 P2P give 43. This
		// count is posted to the main thread before any request is sent, so it is in place before
		// any reply is counted.
		setPendingCount(tribeCount + Math.min(p2pCount, 40));
		this.loadMsgType = msgType;
		syncP2PHistory(conversaitonP2P);
		syncTribeHistory(conversaitonTribe);
		return 6;
	}

	/**
	 * Used before a notify call that subtracts the last one, so a P2P reply covering n
	 * conversations lowers the count by n in total.
	 */
	private void discountPending(final int count) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				pendingCount -= count;
			}
		});
	}

	private void setPendingCount(final int count) {
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				pendingCount = count;
				syncTimestamp = 0;
			}
		});
	}

	long tribeSyncStartTime;
	/**
	 * The conversationTime map is built but never read after the loop.
	 */
	private void syncTribeHistory(List<YWConversation> conversaitonTribe) {
		if(conversaitonTribe == null || conversaitonTribe.isEmpty()) {
			return;
		}
		Map<String, Long> conversationTime = new HashMap<String, Long>();
		tribeSyncStartTime = SystemClock.elapsedRealtime();
		for (YWConversation tmp : conversaitonTribe) {
			String conversationId = tmp.getConversationId();
			long currentTime = System.currentTimeMillis() / 1000L;
			// 最多同步最近30天
			long startTime = currentTime - 2592000L;
			// The start is 30 days before now, in seconds. A stored timeline whose first range
			// starts later moves it forward: with now = 1,000,000,000 the floor is 997,408,000,
			// and a stored start of 999,000,000 wins.
			List<CloudSyncRequestTimeDuration> timelines = TimelineStore.getInstance()
					.loadTimeline(conversationId, userId, context);
			if (!timelines.isEmpty() && timelines.get(0).getStartTime() > startTime) {
				startTime = timelines.get(0).getStartTime();
			}
			conversationTime.put(conversationId, startTime);
			if (tmp instanceof TribePresenter) {
				// Sends one request per tribe for [startTime, currentTime] with a count of 20, the
				// size mergeTimeLine treats as a full page. Each reply settles one pending result.
				HttpChannel.getInstance().syncTribeMessages(channel,
						((TribePresenter) tmp).getTribeId(), startTime,
						currentTime, 20, null, false,
						new TribeSyncCallback(currentTime, startTime,
								conversationId));
			}
		}
	}

	/**
	 * 拉取P2P会话消息的开始时间
	 */
	long p2pSyncStartTime;
	/**
	 * Sends one batch request that maps up to 40 conversation ids to start times, using the same
	 * 30-day rule as the tribes.
	 */
	private void syncP2PHistory(List<YWConversation> conversaitonP2P) {
		if(conversaitonP2P == null || conversaitonP2P.isEmpty()) {
			return;
		}
		if (loadMsgType == 1) {
		}
		Map<String, Long> conversationTimes = new HashMap<String, Long>();
		int size = conversaitonP2P.size();
		for (int i = 0; i < size; i++) {
			if (i == 40) {
				break;
			}
			String conversationId = ((ConversationItem) conversaitonP2P.get(i))
					.getConversationId();
			long currentTime = System.currentTimeMillis() / 1000L;
			// 最多同步最近30天
			long startTime = currentTime - 2592000L;
			List<CloudSyncRequestTimeDuration> timelines = TimelineStore.getInstance()
					.loadTimeline(conversationId, userId, context);
			if (!timelines.isEmpty() && timelines.get(0).getStartTime() > startTime) {
				startTime = timelines.get(0).getStartTime();
			}
			// Ids accepted by isCnhHupanUserId are keyed by their hupanIdToTbId form;
			// P2PSyncCallback turns reply keys back into hupan ids with tbIdToHupanId.
			if (AccountUtils.isCnhHupanUserId(conversationId)) {
				conversationId = AccountUtils.hupanIdToTbId(conversationId);
			}
			conversationTimes.put(conversationId, startTime);
		}
		p2pSyncStartTime = SystemClock.elapsedRealtime();
		HttpChannel.getInstance().syncBatchP2PMessages(channel, conversationTimes, 20,
				new P2PSyncCallback(conversationTimes));
	}

	/**
	 * Handles the single reply to the batch P2P request. conversationTimes is the map that was
	 * sent; it filters reply keys and tells how many results the reply settles.
	 */
	class P2PSyncCallback implements IWxCallback {
		Map<String, Long> conversationTimes;

		public P2PSyncCallback(Map<String, Long> conversationTimes) {
			this.conversationTimes = conversationTimes;
		}

		@Override
		public void onSuccess(final Object... results) {
			// Parsing runs on the worker thread; all counting goes back to the main thread through
			// the notify methods.
			workHandler.post(new Runnable() {

				@Override
				public void run() {
					long startTime = System.currentTimeMillis();
					try {
						// A reply must have 4 elements: [0] is read as the server timestamp, [1]
						// as messages per id and [2] as an id map. Any other shape counts as
						// failure code 4.
						if (results == null || results.length != 4) {
							notifyError(4, userId);
							UTWrapper.commitCustomUTEvent("Page_SessionList", 65118, true, null,
									"0",
									String.valueOf(SystemClock.elapsedRealtime() - p2pSyncStartTime),
									null);
						} else {
							syncTimestamp = (Long) results[0];
							Map<String, List<ChannelMessage>> cloudMessages = new HashMap<String, List<ChannelMessage>>();
							Map<String, List<CloudSyncRequestTimeDuration>> timelinesesMap = new HashMap<String, List<CloudSyncRequestTimeDuration>>();
							Map<String, List<ChannelMessage>> cloudMsgToConversation = (Map<String, List<ChannelMessage>>) results[1];
							Map<String, String> tmpIdTransMap = (Map<String, String>) results[2];
							if (cloudMsgToConversation == null || cloudMsgToConversation.isEmpty()) {
								// A reply with no messages accounts for every requested
								// conversation.
								discountPending(conversationTimes.size() - 1);
								notifyBatchItem(null, null, null);
							} else {
								for (Map.Entry<String, List<ChannelMessage>> cloudMsgKv : cloudMsgToConversation
										.entrySet()) {
									String userId = cloudMsgKv.getKey();
									List<ChannelMessage> cloudMsgs = cloudMsgKv.getValue();
									// Reply keys that were not requested are skipped, so their
									// messages are not reported.
									if (conversationTimes.containsKey(userId)) {
										if (tmpIdTransMap != null && tmpIdTransMap.containsKey(userId)) {
											String transferredId = tmpIdTransMap.get(userId);
										}
										String hupanId = userId;
										if (AccountUtils.isCnTaobaoUserId(userId)) {
											hupanId = AccountUtils.tbIdToHupanId(userId); // 漫游消息如果是中国淘宝ID则需要转换为虎盼id
										}
										cloudMessages.put(hupanId, cloudMsgs);
										// persist is false here, so messages and timeline are not
										// saved. The timeline is merged and the conversation
										// marked synced, and the messages reach the callback
										// through notifyBatchSuccess.
										List<CloudSyncRequestTimeDuration> timelines = mergeTimeLine(true, syncTimestamp, conversationTimes.get(userId), cloudMsgs, hupanId, false);
										timelinesesMap.put(hupanId, timelines);
									}
								}
							}
							notifyBatchSuccess(CloudMessageManager.mergeMessageMaps(context,
									cloudMessages, null, userId));
							UTWrapper.commitCustomUTEvent("Page_SessionList", 65118, false, null, "1",
									String.valueOf(SystemClock.elapsedRealtime() - p2pSyncStartTime), null);
						}
					} catch (Throwable ex) {
						WxLog.d("CloudConversationRecentMsgMgr", ex.getMessage());
						notifyError(4, userId);
						UTWrapper.commitCustomUTEvent("Page_SessionList", 65118, true, null, "0",
								String.valueOf(SystemClock.elapsedRealtime() - p2pSyncStartTime), null);
					}
					WxLog.d("P2PMessageCallback ", "" + (System.currentTimeMillis() - startTime));
				}
			});
		}

		@Override
		public void onError(int errCode, String errorInfo) {
			// A failed request settles all its conversations: n-1 through discountPending and one
			// through notifyError, so 40 requested lowers pendingCount by 40.
			discountPending(conversationTimes.size() - 1);
			notifyError(4, userId);
			long time = SystemClock.elapsedRealtime() - p2pSyncStartTime;
			Map<String, String> args = new HashMap<String, String>();
			args.put("code", String.valueOf(errCode));
			UTWrapper.commitCustomUTEvent("Page_SessionList", 65118, true, null, "0", String.valueOf(time), args);
		}

		@Override
		public void onProgress(int arg0) {

		}
	}

	/**
	 * Handles the reply for one tribe; each path through it settles one pending result, through
	 * notifyBatchItem on success or notifyError with code 5.
	 */
	class TribeSyncCallback implements IWxCallback {

		long startTime = 0;
		long endTime = 0;
		String conversationId = null;

		public TribeSyncCallback(long startTime, long endTime, String conversationId) {
			super();
			this.startTime = startTime;
			this.endTime = endTime;
			this.conversationId = conversationId;
		}

		@Override
		public void onSuccess(final Object... results) {
			workHandler.post(new Runnable() {

				@Override
				public void run() {
					String backStr = null;
					List<ChannelMessage> list = null;
					// Expects results[0] as the message list and results[1] as a string, which is
					// passed on as backStr.
					if (results == null || results.length != 2) {
						notifyError(5, conversationId);
						UTWrapper.commitCustomUTEvent("Page_SessionList", 65119, true, null, "0",
								String.valueOf(SystemClock.elapsedRealtime() - tribeSyncStartTime),
								null);
					} else {
						list = (List<ChannelMessage>) results[0];
						backStr = (String) results[1];
						List<Message> messages = convertToMessages(list);
						// Tribe messages are saved together with their timeline (persist true),
						// and the converted copies reported to the callback are marked read.
						mergeTimeLine(false, startTime, endTime, list, conversationId, true);
						notifyBatchItem(conversationId, messages, backStr);
						UTWrapper.commitCustomUTEvent("Page_SessionList", 65119, false, null, "1",
								String.valueOf(SystemClock.elapsedRealtime() - tribeSyncStartTime),
								null);
					}
				}
			});
		}

		@Override
		public void onError(int errCode, String errInfo) {
			notifyError(5, conversationId);
			UTWrapper.commitCustomUTEvent("Page_SessionList", 65119, true, null, "0",
					String.valueOf(SystemClock.elapsedRealtime() - tribeSyncStartTime), null);
		}

		@Override
		public void onProgress(int arg0) {

		}
	}

	/**
	 * 合并会话的时间线，并把会话标记为已同步
	 * 
	 * @param persist 是否保存消息和时间线
	 * @return 合并后的时间线
	 */
	final List<CloudSyncRequestTimeDuration> mergeTimeLine(boolean isP2P, long startTime, long endTime,
			List<ChannelMessage> originMsgs, String conversationId, boolean persist) {
		List<CloudSyncRequestTimeDuration> conversationTimesLine = TimelineStore.getInstance().loadTimeline(conversationId, userId, context);
		int len = 0;
		// 拉满一页时，时间线只覆盖到最后一条消息
		if (originMsgs != null && !originMsgs.isEmpty() && originMsgs.size() >= 20) {
			// With a full page, the range stops at the last message: 20 messages whose last has
			// time T insert [startTime, T]. Fewer than 20 keep endTime, and len stays 0 for the
			// log.
			endTime = originMsgs.get(originMsgs.size() - 1).getTime();
			len = originMsgs.size();
		}
		WxLog.d("bindTimeLine", conversationId + "jdoe.dev 合并时间 startTime == " + startTime + " endTime == " + endTime
				+ " list.size() == " + len);
		TimelineStore.getInstance().insertTimeDuration(conversationTimesLine, startTime,
				endTime);
		// P2P messages are saved with saveCloudMessages and tribe messages with saveMessages; the
		// timeline list is saved after them.
		if (persist) {
			if (isP2P) {
				CloudMessageManager.saveCloudMessages(originMsgs, context, conversationId, userId, true, true);
			} else {
				CloudMessageManager.saveMessages(originMsgs, context, conversationId, userId, true);
			}
			TimelineStore.getInstance().saveTimeline(conversationId, conversationTimesLine, userId, context);
		}
		// The conversation is marked synced whether or not anything was persisted.
		SyncedConversationCache.markSynced(conversationId);
		return conversationTimesLine;
	}
	
	/**
	 * Messages for which messageConverter returns null are dropped, and the rest are marked read.
	 * Null or empty input gives an empty list.
	 */
	final List<Message> convertToMessages(List<ChannelMessage> originMsgs) {
		List<Message> converted = new ArrayList<Message>();
		List<Message> result = new ArrayList<Message>();
		if (originMsgs != null && originMsgs.size() > 0) {
			for (ChannelMessage tmp : originMsgs) {
				Message message = messageConverter.toMessage(tmp, null);
				if (message != null) {
					message.setHasRead(YWMessageType.ReadState.read);
					converted.add(message);
					result.add(message);
				}
			}
		}
		return result;
	}

	/**
	 * Runs on the main thread from every end-of-batch path. release clears callback and quits the
	 * worker looper, so the next getInstance builds a new manager and thread.
	 */
	static void recycleInstance() {
		if (instance != null) {
			WxLog.d("recycleMgr", "jdoe.dev 回收同步最近消息管理器");
			instance.release();
			instance = null;
		}
	}

	private void release() {
		callback = null;
		if (syncThread != null) {
			// Once the looper has quit, runnables posted later to workHandler are not run.
			syncThread.quit();
		}
	}

}
