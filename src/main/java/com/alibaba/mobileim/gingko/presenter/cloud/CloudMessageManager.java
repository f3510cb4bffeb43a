/*
 * Pages backward through one conversation's history, reading the local message store and filling
 * gaps from the server's roaming sync. loadMessages registers the listener through beginRequest,
 * then a worker thread chooses a path from the network state, the sync flag, the password flag and
 * the first-pull state. It either reads a local page, or finds an uncovered time range and fetches
 * it. Fetched messages are deduplicated against the store, written, and recorded in the saved
 * timeline, and loadNextPage then runs again. Results reach the listener on the main thread
 * through notifyResult; a sync version counter and a ten-second timeout drop or replace stale
 * work.
 */
package com.alibaba.mobileim.gingko.presenter.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestBuilder;
import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;
import com.alibaba.mobileim.channel.cloud.request.CloudRequestSender;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.provider.MessageProviderContract;
import com.alibaba.mobileim.gingko.presenter.message.BaseMessageLoader;
import com.alibaba.mobileim.gingko.presenter.message.MessageConverter;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;
import com.alibaba.mobileim.gingko.presenter.settings.IntSettingSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 云端化消息管理器类
 *
 */
public class CloudMessageManager extends BaseMessageLoader implements MessageSyncTask {
    /**
     * Copied from the caller's isBatchSuccess on every loadMessages run; together with
     * firstPullDone and holeFilled it selects which result code a delivered page carries.
     */
    boolean batchSuccess;
    /**
     * Copied from the caller on every run; when false, the caller's own loaded messages set the
     * starting offset and the memory cache may be bypassed.
     */
    boolean firstPullDone;
    /**
     * Set by computeNextOffset when the caller's messages already reach the end of the first
     * cached duration; reset to false at the start of every run.
     */
    boolean holeFilled;
    /**
     * Time of the caller's message at index 0, kept only before the first pull; 0 means there is
     * none, and queryMessages then leaves the offset alone.
     */
    long firstMsgTime;
    static final String TAG = CloudMessageManager.class.getSimpleName();
    /**
     * Callback of the request in flight; it is handed back to the listener with every result and
     * cleared once a result is delivered.
     */
    IWxCallback callback;
    /**
     * Result held while the 500 ms buffering window is open; it is released by the delayed
     * runnable in beginRequest.
     */
    List<Message> pendingMessages;
    /**
     * Kept in seconds, like every time passed to formatTime; after each delivered page it moves to
     * the time of that page's message at index 0.
     */
    long offsetTime = 0;//mOffsetTime，云端消息的offsettime
    /**
     * Once true, loadNextPage reads only the local store in MODE_FROM_CLOUD mode; nothing in this
     * class sets it back to false.
     */
    private boolean useLocalCache = false;//是否使用本地消息
    /**
     * notifyResult sets it on codes 23 and 24, and server failure code 4 clears it; while false,
     * loadMessages reads local pages in MODE_OLDER mode.
     */
    boolean cloudSyncEnabled = true;
    /**
     * Time ranges already fetched from the server for this conversation. They are loaded on the
     * worker thread, so only worker tasks posted after the constructor can rely on them being set.
     */
    List<CloudSyncRequestTimeDuration> timeDurations;
    /**
     * 消息转发服务器的缓存时间,默认为三十天前
     */
    long cacheStartTime;
    /**
     * Paging key from the last server reply, sent with the next fetch; updateTimeDurations clears
     * it when a reply returns fewer than pageSize messages.
     */
    String nextKey = null;
    /**
     * A non-null value marks a request in flight: beginRequest refuses new requests while it is
     * set, and delivering a result clears it.
     */
    WeakReference<SyncType> listenerRef;
    /**
     * Index 0 holds a placeholder message that carries only a time; the rest are messages with
     * exactly that time, which loadMessagesBefore receives with each local query.
     */
    private List<Message> memoryMessages = new ArrayList<>();//内存消息
    /**
     * Callbacks capture the value when their work starts and drop their result if it has changed
     * since, so bumping it cancels in-flight work.
     */
    private int syncVersion = 0;//同步版本号，类似token，每次对消息同步进行控制
    /**
     * When true, loadMessages schedules the timeout and runs the full sync decision; when false it
     * only reloads locally from now.
     */
    boolean bufferResults = false;
    /**
     * Single background looper, so database and network follow-up tasks run one at a time in the
     * order they were posted.
     */
    private HandlerThread workerThread = new HandlerThread("CloudMessageManager");
    Handler workerHandler;
    Handler mainHandler;
    private MessageConverter messageConverter;
    private IntSettingSource config;
    TimelineStore timeLineHelper;
    /**
     * One shared runnable, so removeCallbacks(timeoutTask) cancels any pending timeout no matter
     * which request scheduled it.
     */
    TimeoutRunnable timeoutTask = new TimeoutRunnable();
    /**
     * -1 means nothing is held yet; 88 marks that the 500 ms window closed empty, so the next
     * notifyResult delivers at once.
     */
    int pendingResultCode = -1;//上一次运行的结果
    /**
     * These modes are passed as retCode to loadLocalMessages and queryMessages; they pick the
     * result code and decide whether the memory cache is bypassed.
     */
    private final int MODE_INITIAL = 2;//初始异步获取
    private final int MODE_FROM_CLOUD = 3;//超出服务器缓存时间时从本地获取
    private final int MODE_CONTINUE = 4;//无网络时获取
    private final int MODE_REFRESH = 5;//云转发需要密码被关闭时获取
    private final int MODE_OLDER = 6;//云转发没开启时获取
    private final int MODE_LATEST = 7;//云端化收取时查询本地消息
    private String peerUserId;//单聊对方id
    private int pageSize;//加载条数

    /**
     * Sets up the threads, the converter and the cache start only; timeline, peer id and page size
     * are not assigned by this constructor.
     */
    public CloudMessageManager(Context context, LoginPresenter appSettings) {
        super(context, appSettings);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        messageConverter = new MessageConverter(context, appSettings.getUserId());
        config = presenter.getSettings();
        updateCacheStartTime();
    }

    /**
     * The tribe id goes into initTime, which fetchRoamingMessages sends as the tribe to sync; for
     * P2P and SHOP the peer id is converted once here.
     */
    public CloudMessageManager(final String conversationId, final Context context, LoginPresenter appSettings, YWConversationType type, long tribeId,
                               String userId, int pageSize) {
        super(context, appSettings, conversationId, type, tribeId);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        timeLineHelper = TimelineStore.getInstance();
        messageConverter = new MessageConverter(context, appSettings.getUserId());
        if (conversationType == YWConversationType.P2P || conversationType == YWConversationType.SHOP) {
            peerUserId = AccountUtils.hupanIdToTbId(userId);
        } else if (conversationType == YWConversationType.Tribe) {
            this.initTime = tribeId;
        }
        this.pageSize = pageSize;
        config = presenter.getSettings();
        updateCacheStartTime();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, so it completes before any sync task that
                // loadMessages later posts to the same thread.
                timeDurations = timeLineHelper.loadTimeline(conversationId, CloudMessageManager.this.userId, context);
            }
        });
    }

    /**
     * Check whether we can start sync.
     *
     * @return true if sync is allowed
     */
    private boolean beginRequest(final IWxCallback callback, SyncType listener, boolean bufferResults) {
        // Returns true only when a new request was registered; every refusal path still sends the
        // caller some result code.
        boolean result = false;
        // Without a conversation there is nothing to sync: code 0 goes to whatever listener is
        // already registered, and no new request starts.
        if (TextUtils.isEmpty(conversationId)) {
            notifyResult(0, null);
        } else if (listener == null || callback == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listenerRef != null) {
                        SyncType listener = (SyncType) listenerRef.get();
                        if (listener != null) {
                            WxLog.d(TAG, "请求失败");
                            listener.loadMessages(conversationId, 0, null, callback);
                        }
                    }
                }
            });
        } else if (listenerRef == null) {
            incrementSyncVersion();
            listenerRef = new WeakReference<>(listener);
            this.callback = callback;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listenerRef != null) {
                        com.alibaba.mobileim.gingko.presenter.cloud.SyncType listener = (SyncType) listenerRef.get();
                        if (listener != null) {
                            listener.initLoader(CloudMessageManager.this.callback);
                        }
                    }
                }
            });
            // Results that arrive within 500 ms are held. For example, a result at 200 ms sets
            // pendingResultCode and is released at 500 ms; if nothing has arrived by then,
            // pendingResultCode becomes 88 and later results pass straight through.
            if (bufferResults) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingResultCode != -1) {
                            notifyResult(pendingResultCode, pendingMessages);
                        } else {
                            pendingResultCode = 88;
                        }
                    }
                }, 500L);
            }
            result = true;
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listenerRef != null) {
                        SyncType listener = (SyncType) listenerRef.get();
                        if (listener != null) {
                            WxLog.d(TAG, "正在请求");
                            listener.loadMessages(conversationId, 8, null, callback);
                        }
                    }
                }
            });
        }
        return result;
    }

    /**
     * Runs on the main thread so that cancelling and re-posting the timeout are ordered with the
     * removeCallbacks in notifyResult; the timeout fires after 10 seconds.
     */
    private void scheduleTimeout(final boolean incrementSyncVersion, final TimeoutAction action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mainHandler.removeCallbacks(timeoutTask);
                if (incrementSyncVersion) {
                    incrementSyncVersion();
                }
                timeoutTask.setAction(action);
                mainHandler.postDelayed(timeoutTask, 1000 * 10);
            }
        });
    }

    /**
     * The sync flag changes on the calling thread right away; delivery happens later, on the main
     * thread.
     */
    private void notifyResult(final int resultCode, final List<Message> messages) {
        if (resultCode == 23) {
            cloudSyncEnabled = true;
        } else if (resultCode == 24) {
            cloudSyncEnabled = false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (IMChannel.DEBUG) {
                    WxLog.d(TAG, "获取漫游消息成功, resultCode = " + resultCode);
                    if (messages != null) {
                        WxLog.d(TAG, "msgSize = " + messages.size());
                    }
                }
                // Only the first result inside the buffering window is held; code 21 is never
                // held.
                if (pendingResultCode == -1 && resultCode != 21 && bufferResults) {
                    if (pendingMessages == null) {
                        pendingMessages = new ArrayList<>();
                    }
                    pendingMessages.clear();
                    if (messages != null) {
                        pendingMessages.addAll(messages);
                    }
                    pendingResultCode = resultCode;
                } else {
                    // Delivery clears the listener, callback and held result, so the same request
                    // cannot be answered twice.
                    if (listenerRef != null) {
                        SyncType listener = (SyncType) listenerRef.get();
                        if (listener != null) {
                            mainHandler.removeCallbacks(timeoutTask);
                            if (messages != null && !messages.isEmpty()) {
                                listener.loadMessages(conversationId, resultCode, new ArrayList<YWMessage>(messages), callback);
                            } else {
                                listener.loadMessages(conversationId, resultCode, null, callback);
                            }
                            pendingMessages = null;
                            pendingResultCode = -1;
                            listenerRef = null;
                            callback = null;
                        }
                        // Delivered pages are cached on the worker thread, keyed by the time of
                        // the message at index 0.
                        workerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (messages != null && !messages.isEmpty()) {
                                    cacheMessagesByTime(messages, messages.get(0).getTime());
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Converted messages are marked read before saving. P2P and SHOP conversations go through
     * saveCloudMessages and tribes through saveMessages; other types are not saved.
     */
    private void onSyncedMessages(List<ChannelMessage> messages) {
        List<ChannelMessage> list = new ArrayList<>();
        if (messages != null && messages.size() > 0) {
            for (ChannelMessage message : messages) {
                Message messsage = messageConverter.toMessage(message, null);
                if (messsage != null) {
                    messsage.setHasRead(YWMessageType.ReadState.read);
                    list.add(messsage);
                }
            }
        }
        if (conversationType == YWConversationType.P2P || conversationType == YWConversationType.SHOP) {
            saveCloudMessages(list, context, conversationId, userId, true, true);
        } else if (conversationType == YWConversationType.Tribe) {
            saveMessages(list, context, conversationId, userId, true);
        }
    }

    /**
     * Finds the next gap after offsetTime. If that gap begins at or before the server's cache
     * start, the server cannot supply it, so the local store is used instead.
     */
    private void fixTimeLineHole(long holeStart) {
        WxLog.d(TAG, "fixTimeLineHole, startTime = " + formatTime(holeStart));
        CloudSyncRequestTimeDuration nextHole = timeLineHelper.getNextGap(timeDurations, offsetTime, false);
        if (nextHole.getStartTime() <= cacheStartTime) {
            useLocalCache = true;
            loadNextPage(getSyncVersion());
        } else {
            // When the hole starts newer than the first cached duration, the fetch runs from
            // holeStart down to that duration's start; otherwise it takes the gap's bounds.
            if (timeDurations != null && !timeDurations.isEmpty() && holeStart > timeDurations.get(0).getStartTime()) {
                fetchRoamingMessages(holeStart, timeDurations.get(0).getStartTime());
            } else if (nextHole.getEndTime() != -1L) {
                fetchRoamingMessages(nextHole.getStartTime(), nextHole.getEndTime());
            } else {
                // An end time of -1 marks a gap with no lower bound, so the fetch runs down to
                // cacheStartTime.
                fetchRoamingMessages(nextHole.getStartTime(), cacheStartTime);
            }
        }
    }

    /**
     * 缓存消息
     * @param messages
     * @param olderDate
     */
    private synchronized void cacheMessagesByTime(List<Message> messages, long olderDate) {
        if (memoryMessages.isEmpty()) {
            memoryMessages.add(0, new Message());
            memoryMessages.get(0).setTime(olderDate);
        } else if (memoryMessages.get(0).getTime() != olderDate) {
            memoryMessages.clear();
            memoryMessages.add(0, new Message());
            memoryMessages.get(0).setTime(olderDate);
        }
        for (Message message : messages) {
            if (message.getTime() == olderDate) {
                memoryMessages.add(message);
            }
        }
    }

    /**
     * 如果服务器端缓存时间小于当前时间减去30天，则缓存时间设为30天前的时间。
     * 如果服务器端缓存时间大于当前时间减去30天，则更新缓存时间。
     * 如果服务器端缓存时间不大于0，则缓存时间设为30天前的时间。
     */
    private void updateCacheStartTime() {
        // Example in seconds: with a server time of 1,700,000,000, the floor is 1,697,408,000 (30
        // days of 86,400 s). A cloud cache time of 1,698,000,000 is kept, while 1,690,000,000 or 0
        // falls back to the floor.
        long cacheStart = account.getCloudCacheTime();
        if (cacheStart <= 0) {
            cacheStartTime = presenter.getServerTime() / 1000 - 60 * 60 * 24 * 30;
        } else if (cacheStart > presenter.getServerTime() / 1000 - 60 * 60 * 24 * 30) {
            cacheStartTime = cacheStart;
        } else {
            cacheStartTime = presenter.getServerTime() / 1000 - 60 * 60 * 24 * 30;
        }
    }

    /**
     * startTime is the newer bound and endTime the older one; the HTTP calls take them in the
     * opposite order. Conversation types other than P2P, SHOP and Tribe send no request.
     */
    private void fetchRoamingMessages(long startTime, long endTime) {
        String startTimeString = formatTime(startTime);
        String endTimeString = formatTime(endTime);
        if (conversationType == YWConversationType.P2P || conversationType == YWConversationType.SHOP) {
            // Recorded so that SyncMessagesCallback can report the response time; overlapping
            // fetches share this one field.
            requestStartTime = SystemClock.elapsedRealtime();
            HttpChannel.getInstance().syncP2PMessages(account, peerUserId, endTime, startTime,
                    pageSize, nextKey, true,
                    new SyncMessagesCallback(getSyncVersion(), startTime, endTime, true));
            if (IMChannel.DEBUG)
                WxLog.d(TAG, "开始漫游单聊消息, userId = " + peerUserId + ", startTime =" + startTimeString
                        + ", endTime = " + endTimeString + ", msgCount = " + pageSize + ", needVerify = true");
        } else if (conversationType == YWConversationType.Tribe) {
            requestStartTime = SystemClock.elapsedRealtime();
            HttpChannel.getInstance().syncTribeMessages(account, initTime, endTime,
                    startTime, pageSize, nextKey, true,
                    new SyncMessagesCallback(getSyncVersion(), startTime, endTime, false));
            if (IMChannel.DEBUG)
                WxLog.d(TAG, "开始漫游群聊消息" + "tribeId = " + initTime + ", startTime =" + startTimeString + ", endTime = " + endTimeString + ", msgCount = " + pageSize + ", needVerify = true");
        }
    }

    /**
     * Does nothing once no listener is registered. Code 5 asks the caller for a new password check
     * (result 9); code 4 turns sync off and reads local pages; code 6 moves to local reads; any
     * other code gives a local initial page.
     */
    private synchronized void handleRoamingFailure(final int retCode, long startTime, long endTime) {
        if (IMChannel.DEBUG)
            WxLog.d(TAG, "漫游消息失败, retCode = " + retCode + ", startTime = " + formatTime(startTime) + ", endTime = " + formatTime(endTime));
        if (listenerRef == null || listenerRef.get() == null) {
            return;
        }
        switch (retCode) {
            case 5:
                mainHandler.removeCallbacks(timeoutTask);
                incrementSyncVersion();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listenerRef != null) {
                            SyncType listener = (SyncType) listenerRef.get();
                            if (listener != null) {
                                WxLog.d(TAG, "当前请求的认证校验失效，需重新设置");
                                listener.loadMessages(conversationId, 9, null, callback);
                            }
                            listenerRef = null;
                        }
                    }
                });
                break;
            case 4:
                mainHandler.removeCallbacks(timeoutTask);
                incrementSyncVersion();
                cloudSyncEnabled = false;
                // The local result is posted before the code 10 notice, so the notice reaches the
                // listener only if that result was held rather than delivered.
                loadLocalMessages(MODE_OLDER);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listenerRef != null) {
                            SyncType listener = (SyncType) listenerRef.get();
                            if (listener != null) {
                                WxLog.d(TAG, "漫游状态没有开启, 漫游消息失败");
                                listener.loadMessages(conversationId, 10, null, callback);
                            }
                        }
                    }
                });
                break;
            case 6:
                useLocalCache = true;
                loadNextPage(getSyncVersion());
                break;
            case 0:
                loadLocalMessages(MODE_INITIAL);
                break;
            default:
                loadLocalMessages(MODE_INITIAL);
                break;
        }
    }

    /**
     * The server answer arrives in VerifyPwdCallback, which forwards it to the caller's callback.
     */
    private void verifyPwdRequest(String psw, IWxCallback callback) {
        HttpChannel.getInstance().verifyMessageSyncPwd(account, psw,
                new VerifyPwdCallback(callback));
    }

    /**
     * Reads one page before offsetTime and moves offsetTime to the time of that page's message at
     * index 0, then maps the mode and flags to a result code.
     */
    private void loadLocalMessages(int retCode) {
        if (IMChannel.DEBUG) {
            WxLog.d(TAG, "开始从本地漫游消息");
        }
        List<Message> messages = queryMessages(offsetTime, memoryMessages, pageSize, retCode);
        if (!messages.isEmpty()) {
            offsetTime = messages.get(0).getTime();
        }
        if (IMChannel.DEBUG) {
            WxLog.d(TAG, "mOffsetTime = " + offsetTime);
        }
        switch (retCode) {
            case MODE_INITIAL:
                notifyResult(4, messages);
                break;
            case MODE_FROM_CLOUD:
                // Once the first pull is done, a short page (fewer than pageSize) tells the caller
                // that history is exhausted (3); a full page gives 4.
                if (firstPullDone) {//第一次拉取消息成功完成
                    if (messages.size() < pageSize) {
                        notifyResult(3, messages);
                    } else {
                        notifyResult(4, messages);
                    }
                } else {
                    if (!batchSuccess) {
                        notifyResult(40, messages);
                    } else {
                        if (batchSuccess && holeFilled) {
                            notifyResult(26, messages);
                        } else {
                            notifyResult(1, messages);
                        }
                    }
                }
                break;
            case MODE_CONTINUE:
                notifyResult(17, messages);
                break;
            case MODE_REFRESH:
                if (!firstPullDone) {
                    notifyResult(28, messages);
                } else {
                    if (messages.size() < pageSize) {
                        notifyResult(19, messages);
                    } else {
                        notifyResult(18, messages);
                    }
                }
                break;
            // Example with pageSize 20: 12 rows give code 34 and 20 rows give code 33.
            case MODE_OLDER:
                if (messages.size() < pageSize) {
                    notifyResult(34, messages);
                } else {
                    notifyResult(33, messages);
                }
                break;
            // MODE_LATEST is used only by loadNextPage through queryMessages, so no result is sent
            // from here.
            case MODE_LATEST:
                break;
        }
    }

    /**
     * Format unixTime into a String.
     */
    @SuppressWarnings("deprecation")
    private String formatTime(long unixTime) {
        long realTime = unixTime * 1000;
        Date date = new Date(realTime);
        String time = (date.getYear() + 1900) + "/" + (date.getMonth() + 1) + "/" + date.getDate() + "/" + date.getHours() + ":"
                + date.getMinutes() + ":" + date.getSeconds();

        return time;
    }

    /**
     * Synchronized because the main thread, the worker thread and network callbacks all read and
     * bump the version.
     */
    final synchronized int getSyncVersion() {
        return syncVersion;
    }

    final synchronized void incrementSyncVersion() {
        ++syncVersion;
    }

    //is for Cloud
    static Map<String, List<Message>> mergeMessageMaps(Context context, Map<String, List<ChannelMessage>> p2pMap,
                                                       Map<String, List<ChannelMessage>> tribeMap, String accountId) {
        List<Message> list = new ArrayList<>();
        Map<String, List<Message>> resultMap = new HashMap<>();
        if (p2pMap != null && !p2pMap.isEmpty()) {
            for (Map.Entry<String, List<ChannelMessage>> entry : p2pMap.entrySet()) {
                List<Message> newList = saveCloudMessages(entry.getValue(), context, entry.getKey(), accountId, true, false);
                if (newList != null) {
                    resultMap.put(entry.getKey(), newList);
                } else {
                    resultMap.put(entry.getKey(), new ArrayList<Message>());
                }
                if (newList != null && !newList.isEmpty()) {
                    list.addAll(newList);
                }
            }
        }
        if (tribeMap != null && !tribeMap.isEmpty()) {
            for (Map.Entry<String, List<ChannelMessage>> entry : tribeMap.entrySet()) {
                List<Message> newList = saveCloudMessages(entry.getValue(), context, entry.getKey(), accountId, true, false);
                if (newList != null) {
                    resultMap.put(entry.getKey(), newList);
                } else {
                    resultMap.put(entry.getKey(), new ArrayList<Message>());
                }
                if (newList != null && !newList.isEmpty()) {
                    list.addAll(newList);
                }

            }
        }

        writeMessagesToDb(context, list, true, accountId);
        return resultMap;
    }

    /**
     * Converts and deduplicates the batch, asks the store which of these messages already exist,
     * and writes only the rest; the returned list holds just the newly written messages.
     */
    static List<Message> saveCloudMessages(List<ChannelMessage> channelMessageList, Context context, String conversationId,
                                           String accountId, boolean isCloud, boolean isSingleSender) {
        List<Message> uniqueList = removeDuplicateMessages(channelMessageList, context, accountId, conversationId);
        // An empty batch returns before any query; a null batch arrives here as an empty list.
        if (uniqueList == null || uniqueList.size() <= 0) {
            return uniqueList;
        }

        StringBuilder selection = new StringBuilder();
        List<String> select = new ArrayList<>();
        for (int i = 0; i < uniqueList.size(); i++) {
            long messageId = uniqueList.get(i).getMsgId();
            String fromId = uniqueList.get(i).getAuthorId();
            uniqueList.get(i).setConversationId(conversationId);
            uniqueList.get(i).setHasSend(YWMessageType.SendState.received);
            long time = uniqueList.get(i).getTime();
            // Messages with id 0 are matched by time, sender and conversation. Messages with a
            // non-zero id but an empty sender or conversation add no clause.
            if (TextUtils.isEmpty(fromId) || TextUtils.isEmpty(conversationId) || messageId == 0) {
                if (messageId == 0) {
                    if (i == 0) {
                        selection.append("time").append("=?")
                                .append(" and ").append("sendId").append("=?")
                                .append(" and ").append("conversationId")
                                .append("=?").append("");
                        select.add(String.valueOf(time));
                        select.add(fromId);
                        select.add(conversationId);
                    } else {
                        selection.append(" or ").append("time").append("=?")
                                .append(" and ").append("sendId").append("=?")
                                .append(" and ").append("conversationId")
                                .append("=?");
                        select.add(String.valueOf(time));
                        select.add(fromId);
                        select.add(conversationId);
                    }
                }
            } else {
                // SQL gives AND priority over OR, so two messages with ids 11 and 12 produce two
                // grouped id-sender-conversation triples with six bound arguments.
                if (i == 0) {
                    selection.append("messageId").append("=?")
                            .append(" and ").append("sendId").append("=?")
                            .append(" and ").append("conversationId")
                            .append("=?").append("");
                    select.add(String.valueOf(messageId));
                    select.add(fromId);
                    select.add(conversationId);
                } else {
                    selection.append(" or ").append("messageId").append("=?")
                            .append(" and ").append("sendId").append("=?")
                            .append(" and ").append("conversationId")
                            .append("=?");
                    select.add(String.valueOf(messageId));
                    select.add(fromId);
                    select.add(conversationId);
                }
            }
        }
        MessageConverter messageConverter = new MessageConverter(context, accountId);
        // Key example: message id 123, author a and conversation c give the key 123ac. A later
        // message with the same key replaces the value but keeps the first one's position.
        Map<String, Message> map = new LinkedHashMap<>(channelMessageList.size());
        for (ChannelMessage channelMessage : channelMessageList) {
            Message message = messageConverter.toMessage(channelMessage, channelMessage.getAuthorId());
            if (message != null) {
                message.setConversationId(conversationId);
                message.setHasSend(YWMessageType.SendState.received);
                map.put(message.getMsgId() + message.getAuthorId() + message.getConversationId(), message);
            }
        }

        Cursor cursor = null;
        try {
            cursor = ContentProviderHelper.query(context, MessageProviderContract.Messages.CONTENT_URI,
                    accountId, null, selection.toString(),
                    select.toArray(new String[select.size()]),
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long msgId = cursor.getLong(cursor.getColumnIndex("messageId"));
                    String authorId = cursor.getString(cursor.getColumnIndex("sendId"));
                    String convId = cursor.getString(cursor.getColumnIndex("conversationId"));
                    // Rows that already exist are removed from the candidates, so only messages
                    // missing from the store are written.
                    if (map.get(msgId + authorId + convId) != null) {
                        map.remove(msgId + authorId + convId);
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        uniqueList = new ArrayList<>();
        Set<Map.Entry<String, Message>> entryMap = map.entrySet();
        for (Map.Entry<String, Message> entry : entryMap) {
            uniqueList.add(entry.getValue());
        }
        writeMessagesToDb(context, uniqueList, isCloud, accountId);

        return uniqueList;
    }

    /**
     * 消息去重,返回不重复的消息
     *
     * @param channelMessageList 需要去重的集合
     * @return List<Message>去除重复消息的集合
     */
    private static List<Message> removeDuplicateMessages(List<ChannelMessage> channelMessageList, Context context, String accountId, String currentOwner) {
        long startTime = System.currentTimeMillis();
        List<Message> uniqueList;
        if (channelMessageList == null) {
            uniqueList = new ArrayList<>();
        } else {
            MessageConverter messageConverter = new MessageConverter(context, accountId);

            Map<String, Message> map = new LinkedHashMap<>(channelMessageList.size());
            uniqueList = new ArrayList<>();
            for (ChannelMessage channelMessage : channelMessageList) {
                Message message = messageConverter.toMessage(channelMessage, channelMessage.getAuthorName());
                if (message != null) {
                    message.setConversationId(currentOwner);
                    map.put(message.getMsgId() + message.getAuthorId() + message.getConversationId(), message);
                }
            }

            Set<Map.Entry<String, Message>> entryMap = map.entrySet();
            for (Map.Entry<String, Message> entry : entryMap) {
                uniqueList.add(entry.getValue());
            }

            String time = "rmDupSingleMsgs, time = " + (System.currentTimeMillis() - startTime);
            WxLog.d(TAG, time);
        }
        return uniqueList;
    }

    /**
     * Every message is marked as cloud before insertion, and each row is flagged for replacement
     * on conflict through _sqlReplace.
     */
    private static void writeMessagesToDb(Context context, final List<Message> messages, boolean isCloud, String accountId) {
        int length = messages.size();
        if (length > 0) {
            ContentValues[] contentValues = new ContentValues[length];
            for (int i = 0; i < length; i++) {
                Message message = messages.get(i);
                if (message != null) {
                    message.setCloud(true);
                    contentValues[i] = message.getContentValues();
                    contentValues[i].put("_sqlReplace", true);
                }
            }
            ContentProviderHelper.bulkInsert(context, MessageProviderContract.Messages.CONTENT_URI, accountId, contentValues);
        }
    }

    /**
     * Works like saveCloudMessages, except that id and time go into the SQL as literal numbers and
     * only the sender and conversation are bound; a null batch returns null.
     */
    public static List<Message> saveMessages(List<ChannelMessage> messageList, Context context, String conversationId, String accountId, boolean isCloud) {
        List<Message> uniqueList = deduplicateMessages(messageList, context, accountId, conversationId);
        if (uniqueList == null || uniqueList.size() <= 0) {
            return uniqueList;
        }

        StringBuilder selection = new StringBuilder();
        List<String> select = new ArrayList<>();
        for (int i = 0; i < uniqueList.size(); i++) {
            long messageId = uniqueList.get(i).getMsgId();
            String fromId = uniqueList.get(i).getAuthorId();
            uniqueList.get(i).setConversationId(conversationId);
            uniqueList.get(i).setHasSend(YWMessageType.SendState.received);
            String conversationId1 = uniqueList.get(i).getConversationId();
            long time = uniqueList.get(i).getTime();
            if (TextUtils.isEmpty(fromId) || TextUtils.isEmpty(conversationId1) || messageId == 0) {
                if (messageId == 0) {
                    if (i == 0) {
                        selection.append("time").append("=").append(time)
                                .append(" and ").append("sendId").append("=?")
                                .append(" and ").append("conversationId")
                                .append("=?");
                    } else {
                        selection.append(" or ").append("time").append("=").append(time).
                                append(" and ").append("sendId").append("=?")
                                .append(" and ").append("conversationId")
                                .append("=?");
                    }
                    select.add(String.valueOf(fromId));
                    select.add(String.valueOf(conversationId1));
                }
            } else {
                if (i == 0) {
                    selection.append("messageId").append("=").append(messageId)
                            .append(" and ").append("sendId").append("=?")
                            .append(" and ").append("conversationId")
                            .append("=?");
                } else {
                    selection.append(" or ").append("messageId").append("=").
                            append(messageId).append(" and ").append("sendId").append("=?")
                            .append(" and ").
                            append("conversationId").append("=?");
                }
                select.add(String.valueOf(fromId));
                select.add(String.valueOf(conversationId1));
            }
        }
        Map<String, Message> map = new LinkedHashMap<>(messageList.size());
        Iterator<ChannelMessage> iter = messageList.iterator();
        MessageConverter messageConverter = new MessageConverter(context, accountId);
        while (iter.hasNext()) {
            ChannelMessage channelMessage = iter.next();
            Message message = messageConverter.toMessage(channelMessage, channelMessage.getAuthorName());
            if (message != null) {
                message.setConversationId(conversationId);
                message.setHasSend(YWMessageType.SendState.received);
                map.put(message.getMsgId() + message.getAuthorId() + message.getConversationId(), message);
            }
        }
        Cursor cursor = null;
        try {
            cursor = ContentProviderHelper.query(context, MessageProviderContract.Messages.CONTENT_URI, accountId, null, selection.toString(),
                    select.toArray(new String[select.size()]), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long msgId = cursor.getLong(cursor.getColumnIndex("messageId"));
                    String authorId = cursor.getString(cursor.getColumnIndex("sendId"));
                    String convId = cursor.getString(cursor.getColumnIndex("conversationId"));
                    if (map.get(msgId + authorId + convId) != null) {
                        map.remove(msgId + authorId + convId);
                    }
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        uniqueList = new ArrayList<>();
        Set<Map.Entry<String, Message>> entryMap = map.entrySet();
        for (Map.Entry<String, Message> entry : entryMap) {
            uniqueList.add(entry.getValue());
        }
        writeMessagesToDb(context, uniqueList, isCloud, accountId);
        return uniqueList;
    }

    /**
     * 消息去重,返回不重复的消息
     *
     * @param list 需要去重的集合
     * @return List<Message>去除重复消息的集合
     */
    private static List<Message> deduplicateMessages(List<ChannelMessage> list, Context context, String accountId, String currentOwner) {
        List<Message> uniqueList;
        if (list == null) {
            uniqueList = null;
        } else {
            MessageConverter messageConverter = new MessageConverter(context, accountId);
            Map<String, Message> map = new LinkedHashMap<>(list.size());
            uniqueList = new ArrayList<>();
            for (ChannelMessage channelMessage : list) {
                Message message = messageConverter.toMessage(channelMessage, channelMessage.getAuthorName());
                if (message != null) {
                    message.setConversationId(currentOwner);
                    map.put(message.getMsgId() + message.getAuthorId() + message.getConversationId(), message);
                }
            }
            Set<Map.Entry<String, Message>> entryMap = map.entrySet();
            for (Map.Entry<String, Message> entry : entryMap) {
                uniqueList.add(entry.getValue());
            }
        }
        return uniqueList;
    }

    /**********************************************************
     * MessageSyncTask Implementations
     **********************************************************/
    @Override
    public void setSyncEnabled(boolean enabled, IWxCallback contextCallback) {
        enableCloudSync(enabled, contextCallback);
    }

    /**
     * Cancels the pending timeout and bumps the version, so fetch results still in flight are
     * dropped. The server's answer then arrives in SyncCallback, which holds the new version.
     */
    public void enableCloudSync(boolean enabled, IWxCallback contextCallback) {
        mainHandler.removeCallbacks(timeoutTask); //Remove the timeout runnable.
        incrementSyncVersion();
        if (contextCallback == null) {
            this.notifyResult(0, null);
        } else {
            SyncCallback syncCallback = new SyncCallback(contextCallback, getSyncVersion());
            HttpChannel.getInstance().enableMessageCloudSync(account,
                    syncCallback, enabled);
        }
    }

    @Override
    public void fetchConversation(String password, IWxCallback contextCallback) {
        verifySyncPassword(password, contextCallback);
    }

    /**
     * Same cancellation as enableCloudSync; a missing password or callback ends the request with
     * code 0 instead of contacting the server.
     */
    public void verifySyncPassword(String password, IWxCallback contextCallback) {
        mainHandler.removeCallbacks(timeoutTask); //Remove the timeout runnable.
        incrementSyncVersion();
        if (password == null || contextCallback == null) {
            this.notifyResult(0, null);
        } else {
            verifyPwdRequest(password, contextCallback);
        }
    }

    /**
     * Restarts from the current server time in seconds with an empty memory cache, loads one page
     * using a zero offset, and delivers it as code 16.
     */
    final void reloadFromNow(int syncVersion) {
        offsetTime = presenter.getServerTime() / 1000;
        memoryMessages.clear();
        List<Message> messages = loadMessagesBefore(0, memoryMessages, pageSize);
        notifyResult(16, messages);
    }

    private long requestStartTime;

    /**
     * Nothing runs unless beginRequest registers the request. All the decisions below run on the
     * worker thread, after the constructor's timeline load.
     */
    public void loadMessages(final IWxCallback callback, final SyncType syncListener,
                             final List<YWMessage> loadedMessagesInfo, final boolean isBatchSuccess,
                             final String nextKey,
                             final boolean needRefreshPwd, final boolean bufferResults,
                             final boolean isFirstPullDone, final boolean resetToNow) {
        if (beginRequest(callback, syncListener, bufferResults)) {
            //Put the sync task in worker thread.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    long startTime = 0;
                    batchSuccess = isBatchSuccess;
                    firstPullDone = isFirstPullDone;
                    CloudMessageManager.this.bufferResults = bufferResults;
                    holeFilled = false;
                    firstMsgTime = 0;
                    // Before the first pull, the time of the caller's message at index 0 becomes
                    // the start for the timeout and for the local offset.
                    if (!firstPullDone && loadedMessagesInfo != null && !loadedMessagesInfo.isEmpty()) {
                        startTime = loadedMessagesInfo.get(0).getTime();
                        firstMsgTime = startTime;
                    }
                    // Checks run in order: no network (17), sync off (MODE_OLDER), password
                    // refresh (MODE_REFRESH), and then the cloud paths.
                    if (CloudMessageManager.this.bufferResults) {
                        scheduleTimeout(false, new TimeoutAction(getSyncVersion(), startTime));
                        if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
                            if (!firstPullDone) {
                                offsetTime = startTime;
                            }
                            loadLocalMessages(MODE_CONTINUE);
                        } else if (!cloudSyncEnabled) {
                            if (!firstPullDone) {
                                offsetTime = startTime;
                            }
                            loadLocalMessages(MODE_OLDER);
                        } else if (needRefreshPwd) {
                            if (!firstPullDone) {
                                offsetTime = startTime;
                            }
                            loadLocalMessages(MODE_REFRESH);
                        } else {
                            // After the first pull, paging continues from the stored offset.
                            if (firstPullDone) {
                                WxLog.d(TAG, "mIsBatchSuccess = " + batchSuccess + "第一次下拉成功完成，开始走正常的云端化消息收取逻辑");
                                loadNextPage(getSyncVersion());
                            } else if (!resetToNow) {
                                WxLog.d(TAG, "mIsBatchSuccess = " + batchSuccess + "没有开始第一次下拉 || 第一次下拉没成功，设定OffsetTime");
                                CloudSyncRequestTimeDuration firstDuration = timeLineHelper.getFirstDuration(timeDurations);
                                offsetTime = computeNextOffset(loadedMessagesInfo == null ? null : new ArrayList<>(loadedMessagesInfo), firstDuration);
                                WxLog.d(TAG, "mNextKey  " + CloudMessageManager.this.nextKey + " mOffsetTime = " + formatTime(offsetTime));
                                loadNextPage(getSyncVersion());
                            } else {
                                offsetTime = presenter.getServerTime() / 1000;
                                fetchRoamingMessages(offsetTime, cacheStartTime);
                            }
                        }
                    } else {
                        WxLog.d(TAG, "mIsBatchSuccess = " + batchSuccess + "打开聊天窗口，开始从本地获取漫游消息");
                        reloadFromNow(getSyncVersion());
                    }
                }
            });
        }
    }

    /**
     * Pages stay local while useLocalCache is set. If nothing is cached on the timeline, the whole
     * window from offsetTime to cacheStartTime is fetched; otherwise a local page is checked
     * against the timeline.
     */
    final void loadNextPage(int syncVersion) {
        if (useLocalCache) {
            loadLocalMessages(MODE_FROM_CLOUD);
            WxLog.d(TAG, "超出服务器缓存时间，开始从本地获取消息");
        } else if (timeDurations.isEmpty()) {
            fetchRoamingMessages(offsetTime, cacheStartTime);
        } else {
            List<Message> results = queryMessages(offsetTime, memoryMessages, pageSize, MODE_LATEST);
            // No local rows: the fetch starts at the first gap.
            if (results.isEmpty()) {
                long holeStart = timeLineHelper.getFirstGap(timeDurations).getStartTime();
                fixTimeLineHole(holeStart);
            } else {
                long dbStartTime = results.get(0).getTime();
                // A local page is used only when it is full and the timeline covers the span from
                // offsetTime down to the page's index-0 time; otherwise the gap from offsetTime is
                // fetched, and a successful fetch calls back into this method.
                boolean cached = timeLineHelper.containsRange(timeDurations, offsetTime, dbStartTime);
                if ((!cached) || (results.size() < pageSize)) {
                    fixTimeLineHole(offsetTime);
                } else {
                    offsetTime = results.get(0).getTime();
                    if (firstPullDone) {//第一次拉取消息成功完成
                        notifyResult(1, results);
                    } else {
                        if (!batchSuccess) {
                            notifyResult(40, results);
                        } else {
                            if (batchSuccess && holeFilled) {
                                notifyResult(26, results);
                            } else {
                                notifyResult(1, results);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With no messages, or after a failed batch, the offset is kept. If the first duration's end
     * is at or past the last message's time, the offset is kept and holeFilled is set. If the
     * first message is older than that end, the message time closest above it is chosen: an end of
     * 500 with times 450, 520, 505, 600 gives 505.
     */
    private long computeNextOffset(ArrayList<YWMessage> messages, CloudSyncRequestTimeDuration firstDuration) {
        long nextOffset = 0;
        long currStartTime = 0;
        if (messages == null || messages.isEmpty() || !batchSuccess) {
            nextOffset = offsetTime;
        } else {
            currStartTime = messages.get(messages.size() - 1).getTime();//最后一条消息时间
            nextOffset = messages.get(0).getTime();//第一条消息时间
            long duraEndTime = firstDuration.getEndTime();
            if (duraEndTime >= currStartTime) {
                nextOffset = offsetTime;
                holeFilled = true;
            } else {
                if (nextOffset < duraEndTime) {
                    long diff = 0;
                    nextOffset = 0;
                    long oldDiff = Long.MAX_VALUE;
                    for (YWMessage message : messages) {
                        diff = message.getTime() - duraEndTime;
                        if (diff == 0) {
                            nextOffset = message.getTime();
                            break;
                        }
                        if (diff > 0 && diff < oldDiff) {
                            nextOffset = message.getTime();
                            oldDiff = diff;
                        }
                    }
                    holeFilled = true;
                } else {
                    holeFilled = false;
                }
            }
        }
        return nextOffset;
    }

    /**
     * Before the first pull, while holeFilled is set or the batch failed, cloud-related modes
     * query with an empty cache instead of memoryMessages.
     */
    protected List<Message> queryMessages(long offsetTime, List<Message> localCache, int limit, int retCode) {
        if (!firstPullDone && (holeFilled || !batchSuccess)
                && (retCode == MODE_FROM_CLOUD || retCode == MODE_INITIAL || retCode == MODE_LATEST)) {
            localCache = new ArrayList<>();
        }
        // On the first page before the first pull, the query starts from the oldest message the
        // caller already has. This value overrides the stored offset, and the query uses it
        // too.
        if (!firstPullDone && retCode == MODE_INITIAL && firstMsgTime != 0) {
            this.offsetTime = firstMsgTime;
            offsetTime = firstMsgTime;
        }
        if (!firstPullDone && holeFilled && batchSuccess && retCode == MODE_LATEST) {
            localCache = new ArrayList<>();
        }
        return super.loadMessagesBefore(offsetTime, localCache, limit);
    }

    @Override
    public void sendMessages(IWxCallback contentCallback, final SyncType listener,
                             final List<YWMessage> messages, final boolean isBatchSuccess,
                             final String nextKey,
                             boolean needRefreshPwd, final boolean bufferResults,
                             boolean isFirstPullDone, final boolean resetToNow) {
        // Same entry point as loadMessages; every argument is forwarded unchanged.
        loadMessages(contentCallback, listener, messages, isBatchSuccess, nextKey, needRefreshPwd, bufferResults, isFirstPullDone, resetToNow);
    }

    @Override
    public void syncNow() {
        // Clears the listener and stops the worker looper; tasks posted to workerHandler
        // afterwards do not run.
        listenerRef = null;
        if (workerThread != null) {
            workerThread.quit();
        }
    }

    @Override
    public void syncNowWithCallback(final IWxCallback callback) {
        // The request carries the user's converted id, the server time in seconds, a token derived
        // from both, and the unique key.
        CloudSyncRequestBuilder cloudSyncRequestBuilder=new CloudSyncRequestBuilder();
        String userTbId= getUserTbId();
        long time=account.getServerTime()/1000;
        cloudSyncRequestBuilder.setUserTbId(userTbId); cloudSyncRequestBuilder.setTime(time);
        try {
        cloudSyncRequestBuilder.setToken(account.getCloudInfo().getCloudToken(),time,userTbId); cloudSyncRequestBuilder.setUniqKey(account.getCloudInfo().getCloudUniqKey());
        } catch (RemoteException e) {
            // If reading the cloud info fails, the error is logged and the request is still sent
            // without token and key.
            WxLog.e("WxException",e.getMessage(), e);
        }
        CloudRequestSender.send(account, new IWxCallback(){
            @Override
            public void onSuccess(Object... result) {
                String s = (String)result[0];
                // A reply with code 0 reaches the caller with its stat. Any other code reaches it as
                // an error with that code, and a parse failure as error 11.
                try {
                    JSONObject object = new JSONObject(s);
                    if (object != null) {
                        int code = object.getInt("code");
                        if (code == 0) {
                            JSONObject json = object.getJSONObject("result");
                            String stat = json.getString("stat");
                            callback.onSuccess(stat);
                        } else {
                            callback.onError(code, "");
                        }
                    }
                } catch (JSONException e) {
                    callback.onError(11, "");
                } 
            }
            @Override
            public void onProgress(int progress) {
                
            }
            @Override
            public void onError(int code, String info) {
                callback.onError(code,info);
            } 
        }, 8194,cloudSyncRequestBuilder.build());
    }
    
    protected String getUserTbId() {
        return AccountUtils.hupanIdToTbId(account.getUserId());
    }
    /**********************************************************
     * Callbacks for cloud operations.
     **********************************************************/
    /**
     * 处理云转发开启状态
     */
    class SyncCallback implements IWxCallback {
        /**
         * Null when the sync status change is internal; on success the manager then continues
         * paging locally instead of notifying.
         */
        IWxCallback userCallback;
        long startTime;
        /**
         * Not assigned anywhere in this class, so failures are logged with zero times.
         */
        long endTime;
        private int syncVersion = 0;

        public SyncCallback(IWxCallback callback, int syncVersion) {
            this.syncVersion = syncVersion;
            userCallback = callback;
        }

        @Override
        public void onSuccess(Object... result) {
            // The server reports the new sync state as a Boolean in the first result slot.
            final Boolean isOpen = (Boolean) result[0];
            // Replies that arrive after another request bumped the version are ignored.
            if (syncVersion == getSyncVersion()) {
                if (userCallback != null) {
                    if (context != null) {
                        updateCacheStartTime();
                        useLocalCache = true;
                        // Codes 23 and 24 also set cloudSyncEnabled inside notifyResult before the
                        // caller's callback runs.
                        if (isOpen) {
                            notifyResult(23, null);
                        } else {
                            notifyResult(24, null);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                userCallback.onSuccess(isOpen);
                            }
                        });
                    }
                } else {
                    if (context != null) {
                        updateCacheStartTime();
                        useLocalCache = true;
                        loadNextPage(getSyncVersion());
                    }
                }
            }
        }

        @Override
        public void onError(final int retCode, final String info) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (userCallback != null) {
                        userCallback.onError(retCode, info);
                    }
                }
            });
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (userCallback != null) {
                        handleRoamingFailure(retCode, startTime, endTime);
                    }
                }
            });
        }

        @Override
        public void onProgress(int progress) {

        }
    }

    class VerifyPwdCallback implements IWxCallback {
        IWxCallback userCallback;
        long startTime;
        long endTime;

        public VerifyPwdCallback(IWxCallback callback) {
            userCallback = callback;
        }

        @Override
        public void onSuccess(Object... result) {
            // A correct password produces code 20 for the listener before the caller's callback is
            // told.
            if (userCallback != null) {
                notifyResult(20, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        userCallback.onSuccess();
                    }
                });
            }
        }

        @Override
        public void onError(final int retCode, final String info) {
            // Only code 0 answers the listener and the caller directly; every code, 0 included,
            // also goes through handleRoamingFailure, where code 5 asks for re-verification.
            if (retCode == 0) {
                notifyResult(0, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        userCallback.onError(retCode, info);
                    }
                });
            }
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleRoamingFailure(retCode, startTime, endTime);
                }
            });
        }

        @Override
        public void onProgress(int progress) {

        }
    }

    /**
     * 处理漫游消息
     */
    class SyncMessagesCallback implements IWxCallback {
        int syncVersion;
        long startTime;
        long endTime;
        private boolean isP2P;

        private SyncMessagesCallback(int syncVersion, long startTime, long endTime, boolean isP2P) {
            this.syncVersion = syncVersion;
            this.startTime = startTime;
            this.endTime = endTime;
            this.isP2P = isP2P;
        }

        @Override
        public void onSuccess(final Object... result) {
            // Measured from the last fetch's start, then reported with success or failure for the
            // chat type.
            long responseTime = SystemClock.elapsedRealtime() - requestStartTime;
            if (isP2P) {
                UTWrapper.commitCustomUTEvent("Page_P2PChat", 65121, false, null, "1", String.valueOf(responseTime), null);
            } else {
                UTWrapper.commitCustomUTEvent("Page_TribeChat", 65122, false, null, "1", String.valueOf(responseTime), null);
            }

            workerHandler.post(new Runnable() {
                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public void run() {
                    // Stale replies are discarded on the worker thread before any store or
                    // timeline change.
                    if (syncVersion != getSyncVersion()) {
                        return;
                    }
                    // A valid reply holds exactly two items, the message list and the next key;
                    // any other shape is handled as failure code 0, and a null list leads to no
                    // further action.
                    if (result != null && result.length == 2) {
                        List messages = (List) result[0];
                        String nextKey = (String) result[1];
                        if (messages != null) {
                            CloudMessageManager.this.nextKey = nextKey;
                            onSyncedMessages(messages);
                            // The timeline is updated only after the messages are saved, so the
                            // next loadNextPage finds both the rows and their coverage.
                            updateTimeDurations(messages, startTime, endTime);
                            if (syncVersion == getSyncVersion()) {
                                loadNextPage(getSyncVersion());
                                WxLog.d(TAG, "漫游消息成功，msgSize = " + messages.size() + ", nextKey = " + nextKey);
                            }
                        }
                    } else {
                        handleRoamingFailure(0, startTime, endTime);
                    }
                }
            });
        }

        @Override
        public void onError(final int retCode, final String info) {
            long responseTime = SystemClock.elapsedRealtime() - requestStartTime;
            if (isP2P) {
                UTWrapper.commitCustomUTEvent("Page_P2PChat", 65121, true, null, "0", String.valueOf(responseTime), null);
            } else {
                UTWrapper.commitCustomUTEvent("Page_TribeChat", 65122, true, null, "0", String.valueOf(responseTime), null);
            }
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleRoamingFailure(retCode, startTime, endTime);
                }
            });
        }

        @Override
        public void onProgress(int progress) {

        }
    }

    /**
     * 更新时间间隙
     */
    private void updateTimeDurations(final List<ChannelMessage> tempMessages, long startTime, long endTime) {
        timeLineHelper.mergeTimeDurations(timeDurations);
        if (tempMessages == null || tempMessages.size() < pageSize) {
            nextKey = null;
            timeLineHelper.insertTimeDuration(timeDurations, startTime, endTime);
        } else {
            timeLineHelper.insertTimeDuration(timeDurations, startTime, tempMessages.get(tempMessages.size() - 1).getTime());
        }
        // The saved timeline replaces the in-memory list, so later gap checks see the merged
        // ranges.
        timeDurations = timeLineHelper.saveTimeline(conversationId, timeDurations, userId, context);
    }

    /**
     * Carries the version current when the timeout was scheduled and the caller's start time, or 0
     * when there is none.
     */
    class TimeoutAction {
        private int syncVersion = 0;
        private long offsetTime = 0;

        public TimeoutAction(int syncVersion, long offsetTime) {
            this.syncVersion = syncVersion;
            this.offsetTime = offsetTime;
        }

        public void onTimeout() {
            // Fires only if no newer request started and a listener is still waiting. Bumping the
            // version first makes late network results drop themselves.
            if (syncVersion == getSyncVersion() && listenerRef != null) {
                incrementSyncVersion();
                if (IMChannel.DEBUG)
                    WxLog.d(TAG, "TimeOutAction");
                new LoadMessagesTask(getSyncVersion(), offsetTime).execute(new Void[0]);
            }
        }
    }

    /**
     * The action is cleared after each run, so firing again without setAction does nothing.
     */
    class TimeoutRunnable implements Runnable {
        private TimeoutAction action;

        @Override
        public void run() {
            if (action != null) {
                action.onTimeout();
            }
            action = null;
        }

        public void setAction(TimeoutAction action) {
            this.action = action;
        }
    }

    /**
     * Reads one local page on a background thread and delivers it on the main thread as code 2.
     */
    private class LoadMessagesTask extends AsyncTask<Void, Void, List<Message>> {
        private int syncVersion = 0;
        private long offsetTime = 0;

        public LoadMessagesTask(int syncVersion, long offsetTime) {
            this.syncVersion = syncVersion;
            this.offsetTime = offsetTime;
        }

        @Override
        protected List<Message> doInBackground(Void... params) {
            // Before the first pull, a non-zero start time from the timeout replaces the stored
            // offset.
            if (!firstPullDone && offsetTime != 0) {
                CloudMessageManager.this.offsetTime = offsetTime;
            }
            List<Message> newMessages = loadMessagesBefore(CloudMessageManager.this.offsetTime, memoryMessages, pageSize);
            if (!newMessages.isEmpty()) {
                CloudMessageManager.this.offsetTime = newMessages.get(0).getTime();
            }
            return newMessages;
        }

        @Override
        protected void onPostExecute(List<Message> result) {
            deliverResult(result);
            super.onPostExecute(result);
        }

        protected void deliverResult(List<Message> result) {
            // Dropped if the request was already answered or a newer one started.
            if (listenerRef == null || syncVersion != getSyncVersion()) {
                return;
            }
            SyncType listener = listenerRef.get();
            if (listener != null) {
                listener.loadMessages(conversationId, 2, new ArrayList<>(result), callback);
                pendingMessages = null;
                pendingResultCode = -1;
                listenerRef = null;
                callback = null;
                if (result != null && !result.isEmpty()) {
                    cacheMessagesByTime(result, result.get(0).getTime());
                }
            }
            // Bumped even when the listener is gone, so any work still tied to the old version is
            // discarded.
            incrementSyncVersion();
        }
    }
}
