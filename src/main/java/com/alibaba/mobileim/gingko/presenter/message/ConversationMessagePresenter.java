/*
 * Keeps the in-memory message list of one conversation in step with local storage, cloud sync
 * batches and pushed messages. Conversations other than P2P, Tribe and SHOP load pages from the
 * database on a background AsyncTask. The other three go through a lazily created MessageSyncTask,
 * and batches handed to loadMessages(String, int, List, IWxCallback) are merged according to their
 * sync type. Pushed and added messages are filtered through a static recent-key set and the
 * inherited dedupeKeys, get a time label when more than 300 seconds have passed, and are written
 * to the message content provider asynchronously. ChangeListeners are told isReady after most
 * changes, and callbacks are handed the live list itself rather than a copy.
 */
package com.alibaba.mobileim.gingko.presenter.message;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.ChannelContentMessage;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.database.ContentValuesSource;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.provider.MessageContract.MessageUris;
import com.alibaba.mobileim.gingko.presenter.cloud.CloudMsgManagerFactory;
import com.alibaba.mobileim.gingko.presenter.cloud.MessageSyncTask;
import com.alibaba.mobileim.gingko.presenter.cloud.SyncType;
import com.alibaba.mobileim.gingko.presenter.cloud.SyncedConversationCache;
import com.alibaba.mobileim.gingko.presenter.message.MessageSender.ChangeListener;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;
import com.alibaba.mobileim.utility.LRUSet;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ConversationMessagePresenter:负责管理一个会话的消息
 */
public class ConversationMessagePresenter extends BaseMessageLoader implements  SyncType {

    private static final String TAG = ConversationMessagePresenter.class.getSimpleName();

    /**
     * 最近消息缓存，避免重复处理
     */
    private static Set<String> recentKeys = new LRUSet<>(100);

    /**
     * Used by fetchFromLocal to deliver the current list on the main thread when no load is
     * needed, matching the thread of the AsyncTask path.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Display order runs oldest to newest: older pages and cloud batches are inserted at index 0
     * and pushed or added messages are appended, which is why getChannel reads from the end. The
     * nested tasks and the callbacks share this one list object.
     */
    List<YWMessage> messages = new ArrayList<YWMessage>();
    /**
     * A HashSet, so registering the same listener twice keeps one entry; onPushMessages also polls
     * these listeners through isFinished.
     */
    Set<ChangeListener> listeners = new HashSet<ChangeListener>();

    /**
     * 消息转化
     */
    private MessageConverter messageConverter;

    /**
     * Receives the newest non-tip message, found through getChannel, after a sync batch that
     * updates the UI.
     */
    public interface LastMessageListener {
        void onLastMessageChanged(YWMessage last);
    }


    /**
     * 最后一条消息的侦听器
     */
    private LastMessageListener lastMessageListener;

    /**
     * True for P2P, Tribe and SHOP, which fetch through the cloud syncer; other types, and the
     * two-argument constructor, use the local database path.
     */
    private boolean isSpecialConversation;

    /**
     * Read only for Tribe conversations: when false, the sixth argument to sendMessages becomes
     * true.
     */
    private boolean allowFullHistory = true;
    /**
     * Time anchor for the labels of messages appended by push and addMessage;
     * deleteConversationMessages sets it back to 0, so the next appended message is measured from
     * scratch.
     */
    private long lastMessageTime2 = 0;
    /**
     * Re-read from SyncedConversationCache on each fetchFromSyncer and set true once a type 40
     * batch arrives.
     */
    private boolean isSynced = false;
    private boolean hasNoCloudMore = false;
    private String sessionCursor = null;

    /**
     * Marks P2P, Tribe and SHOP as synced conversations and builds the converter that push
     * handling needs; allowFullHistory stays true.
     */
    public ConversationMessagePresenter(Context context, LoginPresenter loginPresenter, String conversationId, YWConversationType type) {
        super(context, loginPresenter, conversationId, type);
        isSpecialConversation = false;
        if (conversationType == YWConversationType.P2P
                || conversationType == YWConversationType.Tribe
                || conversationType == YWConversationType.SHOP
                ) {
            isSpecialConversation = true;
        }
        messageConverter = new MessageConverter(this.context, userId);
    }

    /**
     * Also passes lastMessageTime to the base. A positive value makes fetchFromLocal return the
     * current list without loading.
     */
    public ConversationMessagePresenter(Context context, LoginPresenter loginPresenter,
                                        String conversationId, YWConversationType type, long lastMessageTime, boolean allowFullHistory) {
        super(context, loginPresenter, conversationId, type, lastMessageTime);
        isSpecialConversation = false;
        if (conversationType == YWConversationType.P2P
                || conversationType == YWConversationType.Tribe
                || conversationType == YWConversationType.SHOP
                ) {
            isSpecialConversation = true;
        }
        messageConverter = new MessageConverter(this.context, userId);
        this.allowFullHistory = allowFullHistory;
    }

    /**
     * Leaves the converter unset and the conversation non-special, so this instance suits the
     * database read in loadCache but not push handling.
     */
    public ConversationMessagePresenter(Context context, String conversationId) {
        super(context, conversationId);
    }

    /**
     * 消息加载,区分云同步会话和本地会话
     *
     * @param offset   开始位置
     * @param limit    加载条目
     * @param callback 回调
     */
    public void fetchMessages(final int offset, final int limit, final IWxCallback callback) {
        if (!isSpecialConversation) {
            fetchFromLocal(offset, limit, callback);
        } else {
            fetchFromSyncer(offset, limit, callback);
        }
    }

    /**
     * Created on the first fetch or loadRecent and reused until closeSyncer clears it. If the
     * factory returns null, the fetch does nothing and the callback is not called.
     */
    private MessageSyncTask messageSyncer;
    /**
     * Type of the previous cloud batch. A batch in the 1-to-34 group that follows a type 16 batch
     * first drops in-memory messages that are not later than its own last message.
     */
    private int lastSyncType;
    /**
     * Cached last message: set by a push with msgId 0 and overwritten by getChannel whenever the
     * list is non-empty.
     */
    private YWMessage lastMessage;

    /**
     * Hands the shared list, this presenter and the paging state to the syncer. The seventh
     * argument is false here and true in loadRecent, which is the only difference between the two
     * paths.
     */
    private void fetchFromSyncer(final int offset, final int limit, final IWxCallback callback) {
        //群消息LoadMsg在此处拉取
        if (conversationType == YWConversationType.P2P
                || conversationType == YWConversationType.Tribe
                || conversationType == YWConversationType.SHOP
                ) {
            if (messageSyncer == null) {
                messageSyncer = CloudMsgManagerFactory.
                        createConversationHandler(conversationId, context,
                                presenter, conversationType, initTime, conversationId, offset);
            }
            if (messageSyncer != null) {
                // Read from the cache rather than kept from the last call, so a mark stored since
                // the previous fetch takes effect.
                isSynced = SyncedConversationCache.isSynced(conversationId);
                if (conversationType == YWConversationType.Tribe) {
                    if (!allowFullHistory) {
                        messageSyncer.sendMessages(callback, this, messages, isSynced,
                                sessionCursor, true, false, hasNoCloudMore, false);
                    } else {
                        messageSyncer.sendMessages(callback, this, messages, isSynced,
                                sessionCursor, false, false, hasNoCloudMore, false);
                    }
                } else {
                    messageSyncer.sendMessages(callback, this, messages, isSynced,
                            sessionCursor, false, false, hasNoCloudMore, false);
                }
            }
        }
    }

    /**
     * A non-positive lastMessageTime means nothing has been loaded yet, so it resets the base
     * loader and reads the first page. Otherwise it only reposts the current list to the main
     * thread, and callback must then be non-null.
     */
    private void fetchFromLocal(final int offset, final int limit, final IWxCallback callback) {
        if (lastMessageTime <= 0) {
            //初始化，明确reset
            super.reset();
            // Calls the base reset, not the override, so the in-memory list is not cleared and
            // listeners are not notified here.
            loadLocalMessages(offset, callback, false);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(messages);
                }
            });
        }
    }

    /**
     * 下拉刷新
     */
    public void loadRecent(final int offset, final IWxCallback callback) {
        // The local path prepends an older page. isSynced is not re-read on the sync path.
        if (!isSpecialConversation) {
            loadLocalMessages(offset, callback, true);
        } else {
            if (messageSyncer == null) {
                messageSyncer = CloudMsgManagerFactory.createConversationHandler(conversationId,
                        context,
                        presenter, conversationType, initTime, conversationId, offset);
            }
            if (messageSyncer != null &&
                    (conversationType == YWConversationType.P2P
                            || conversationType == YWConversationType.Tribe
                            || conversationType == YWConversationType.SHOP)
                    ) {
                if (conversationType == YWConversationType.Tribe) {
                    if (!allowFullHistory) {
                        messageSyncer.sendMessages(callback, this, messages, isSynced,
                                sessionCursor, true, true, hasNoCloudMore, false);
                    } else {
                        messageSyncer.sendMessages(callback, this, messages, isSynced,
                                sessionCursor, false, true, hasNoCloudMore, false);
                    }
                } else {
                    messageSyncer.sendMessages(callback, this, messages, isSynced,
                            sessionCursor, false, true, hasNoCloudMore, false);
                }
            }
        }
    }

    /**
     * Reads the page off the main thread through the base loadMessages(offset). On the main thread
     * it then labels the page and prepends it when fetchRecent is set, or appends it otherwise.
     * Listeners and the callback are notified even when the read returned null.
     */
    private void loadLocalMessages(final int offset, final IWxCallback callback, final boolean fetchRecent) {
        new AsyncTask<Void, Void, List<Message>>() {
            @Override
            protected List<Message> doInBackground(Void... voids) {
                return loadMessages(offset);
            }

            @Override
            protected void onPostExecute(List<Message> result) {
                if (result != null) {
                    // Labels restart from 0 for each page, so the first message of a page normally
                    // shows its time. Example: times 1000, 1200 and 1400 label 1000, skip 1200
                    // (200 seconds later) and label 1400 (400 seconds after the last label).
                    long lastTime = 0;
                    for (Message message : result) {
                        lastTime = applyTimeDivider(message, lastTime);
                    }
                    if (fetchRecent) {
                        messages.addAll(0, result);
                    } else {
                        messages.addAll(result);
                    }
                }
                for (ChangeListener changeListener : listeners) {
                    changeListener.isReady();
                }
                if (callback != null) {
                    callback.onSuccess(messages);
                }
            }
        }.execute();
    }

    /**
     * 返回会话对应的消息数量
     */
    public int getMessageCount() {
        // Counts every entry in memory, including inserted subtype -3 tips.
        return messages.size();
    }


    /**
     * 增加侦听器
     */
    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * 更新数据集合
     */
    @Override
    public void reset() {
        // Clears memory and notifies listeners before calling the base reset; lastMessageTime2 is
        // left as it is.
        messages.clear();
        for (ChangeListener changeListener : listeners) {
            changeListener.isReady();
        }
        super.reset();
    }

    /**
     * Soft-deletes every stored row of this conversation by setting deleted and hasRead to 1
     * rather than removing rows, then tells listeners.
     */
    public void deleteConversationMessages() {
        lastMessageTime2 = 0;
        messages.clear();
        super.reset();
        ContentValues msgContent = new ContentValues();
        msgContent.put("deleted", 1);
        msgContent.put("hasRead", 1);
        ContentProviderHelper.updateAsync(context, MessageUris.MESSAGES, userId, "conversationId=?",
                new String[]{conversationId}, msgContent);
        for (ChangeListener changeListener : listeners) {
            changeListener.isReady();
        }
    }

    /**
     * Returns the new last message when the removed one was last, otherwise the given message, so
     * callers holding the old last reference can replace it. Example: with [A, B, C], deleting C
     * returns B; deleting A returns A because C is still last. Input that is not a Message is
     * returned untouched.
     */
    public ChannelMessage deleteMessage(ChannelMessage chennelMessage, boolean notifyChanged) {
        if (chennelMessage instanceof Message) {
            YWMessage previous = messages.size() > 0
                    ? (messages.get(messages.size() - 1)) : null;
            messages.remove(chennelMessage);
            // Dropping the dedupe key lets addMessage accept this message again. The static
            // recentKeys entry stays, so a push of the same message is still skipped.
            dedupeKeys.remove(buildDedupeKey(((Message) chennelMessage).getConversationId(), chennelMessage));
            pendingKeys.remove(chennelMessage.getAuthorId() );
            //删除一条，时间过滤也需要改变
            //根据时间定义是否要加入时间
            long lastMessageTime = 0;
            // Labels are recomputed over the whole list from 0, because removing a labelled
            // message can leave the following message needing its own label.
            for (YWMessage message : messages) {
                lastMessageTime = applyTimeDivider((Message) message, lastMessageTime);
            }
            // The deletion is persisted only when asked; otherwise the stored row is unchanged.
            if (notifyChanged) {
                markMessageDeleted((Message) chennelMessage);
            }
            for (ChangeListener changeListener : listeners) {
                changeListener.isReady();
            }
            //最后一条消息变了,比校需要,否则引用了旧的,比校始终失败
            ChannelMessage last = messages.size() > 0
                    ? ((ChannelMessage) messages.get(messages.size() - 1)) : null;
            return previous == last ? chennelMessage : last;
        }
        return chennelMessage;
    }

    /**
     * Processes the batch, then asks listeners isFinished until one answers true. If none does,
     * including when no listener is registered, reset clears the in-memory list. Returns whether
     * any message was taken in.
     */
    public boolean onPushMessages(String conversationId, List<ChannelMessage> channelMessages) {
        boolean ready = handlePushedMessages(conversationId, channelMessages);
        boolean typingEnable = false;
        for (ChangeListener l : listeners) {
            typingEnable = typingEnable ? true : l.isFinished();
        }
        if (!typingEnable) {
            reset();
        }
        return ready;
    }


    /**
     * Times are treated as seconds (multiplied by 1000 for formatting). A label is shown when more
     * than 300 seconds have passed since the anchor, and the anchor moves only when a label is
     * set. Example: with anchor 1000, time 1301 is labelled and 1301 is returned, while time 1300
     * clears its label and 1000 is returned.
     */
    long applyTimeDivider(Message message, long lastTime) {
        long messageTime = message.getTime();
        if (messageTime - lastTime > 300) {
            //5分钟
            String timeVisable = Util.getFormatTimeNew(messageTime * 1000, presenter.getServerTime());
            message.setMessageTimeVisable(timeVisable);
            lastTime = messageTime;
        } else {
            message.setMessageTimeVisable(null);
        }
        return lastTime;
    }

    /**
     * Handles each pushed message in order. A message with msgId 0 only becomes the cached
     * lastMessage. Subtype 7 bypasses dedupe and updates stored image messages. Every other
     * message is deduplicated, converted, labelled, appended and collected for one batched
     * asynchronous insert. The closing getChannel refreshes lastMessage from the list, so a msgId
     * 0 value survives only while the list is empty.
     */
    private boolean handlePushedMessages(String conversationId, List<ChannelMessage> channelMessages) {
        boolean ready = false;
        Set<Integer> unprocessedTypes = new HashSet<Integer>();
        List<ContentValuesSource> insertValues = new ArrayList<ContentValuesSource>();
        Set<Message> imageMessages = new HashSet<Message>();
        for (ChannelMessage chennelMessage : channelMessages) {
            if (chennelMessage.getMsgId() == 0) {
                lastMessage = messageConverter.toMessage(chennelMessage, resolveAuthorName(chennelMessage.getAuthorId(), chennelMessage.getAuthorName()));
                ready = true;
                continue;
            }
            String dedupeKey = buildDedupeKey(conversationId, chennelMessage);
            // Membership is read before this key is added, so recent reflects keys stored before
            // this message; a second copy later in the same batch is caught because the first
            // copy's key was just added.
            boolean recent = recentKeys.contains(dedupeKey);
            // 子类型7的消息不参与去重
            if (chennelMessage.getSubType() != 7) {
                recentKeys.add(dedupeKey);
            }
            if (chennelMessage.getSubType() != 7
                    && (recent || !dedupeKeys.add(dedupeKey))) {
                WxLog.i(TAG, "onpush message duplicate" + chennelMessage.getMsgId() + chennelMessage.getContent());
                continue;
            }

            if (chennelMessage.getSubType() != 7) {
                String userId = chennelMessage.getAuthorId();
                String userName = chennelMessage.getAuthorName();
                Message message = messageConverter.toMessage(chennelMessage, resolveAuthorName(userId, userName));
                // A null conversion leaves the list untouched; only its subtype is collected.
                if (message != null) {
                    message.setConversationId(conversationId);
                    insertValues.add(message);
                    lastMessageTime2 = applyTimeDivider(message, lastMessageTime2);
                    messages.add(message);
                    ready = true;
                } else {
                    unprocessedTypes.add(chennelMessage.getSubType());
                }
            } else {
                // The cast assumes subtype 7 messages are ChannelContentMessage instances. The
                // resulting images are updated in storage after the loop and are not added to the
                // list.
                List<Message> tmpImages = messageConverter.fromImageMessage((ChannelContentMessage) chennelMessage);
                for (Message m : tmpImages) {
                    imageMessages.add(m);
                }
            }
        }
        // One asynchronous insert for the whole batch, skipped when nothing new was converted.
        if (insertValues.size() > 0) {
            ContentProviderHelper.insertRecordsAsync(context, MessageUris.MESSAGES, userId, insertValues);
        }
        for (Message m : imageMessages) {
            updateMessage(m);
        }

        getChannel();
        return ready;
    }

    /**
     * A replace writes the row whether or not it already exists, so saving a message again
     * overwrites it.
     */
    private void saveMessage(Message message) {
        ContentProviderHelper.replaceAsync(context, MessageUris.MESSAGES, userId, message.getContentValues());
    }

    /**
     * Starts from the message's full content values and matches the row by messageId plus sendId,
     * the author id.
     */
    private void markMessageDeleted(Message message) {
        ContentValues msgContent = message.getContentValues();
        msgContent.put("deleted", 1);
        msgContent.put("hasRead", 1);
        ContentProviderHelper.updateAsync(context, MessageUris.MESSAGES, userId, "messageId=? and sendId=?",
                new String[]{String.valueOf(message.getMsgId()), message.getAuthorId()}, msgContent);
    }


    /**
     * Returns the live list, not a copy, so changes the caller makes affect this presenter.
     */
    public List<YWMessage> getConfig() {
        return messages;
    }

    /**
     * 初始化某个对话的最新缓存
     */
    public static void loadCache(Context context, String conversationId) {
        // Builds a throwaway presenter with the two-argument constructor just to read stored
        // messages with argument 100. It then replaces the static recentKeys, shared by all
        // conversations, with their dedupe keys so pushes that repeat them are dropped.
        ConversationMessagePresenter provider = new ConversationMessagePresenter(context, conversationId);
        List<Message> messages = provider.loadMessages(100);
        recentKeys.clear();
        for (Message message : messages) {
            recentKeys.add(buildDedupeKey(message.getConversationId(), message));
        }
    }

    /**
     * recentKeys always gets the key, but the message is appended, labelled against
     * lastMessageTime2 and announced only when dedupeKeys had not seen it; notify also persists
     * it. Returns false for a duplicate. The casts require a Message.
     */
    public boolean addMessage(YWMessage message, boolean notify) {
        String dedupeKey = buildDedupeKey(((Message) message).getConversationId(), (ChannelMessage) message);
        recentKeys.add(dedupeKey);
        boolean ready = dedupeKeys.add(dedupeKey);
        if (ready) {
            messages.add(message);
            if (notify)
                saveMessage((Message) message);
            lastMessageTime2 = applyTimeDivider((Message) message, lastMessageTime2);
            for (ChangeListener changeListener : listeners) {
                changeListener.isReady();
            }
            ready = true;
        }
        return ready;
    }

    /**
     * Finds the first message whose msgId equals timestamp and inserts a subtype -3 tip right
     * after it, with msgId + 1 and the same time, author and conversation. When nothing matches,
     * an empty Message is returned and the list is unchanged.
     */
    public Message insertSendFailedTip(long timestamp, boolean notify) {
        Message tip = new Message();
        for (YWMessage message : messages) {
            if (message.getMsgId() == timestamp) {
                int index = messages.indexOf(message);
                tip.setMsgId(message.getMsgId() + 1);
                tip.setConversationId(((Message) message).getConversationId());
                tip.setTime(message.getTime());
                tip.setAuthorId(((ChannelMessage) message).getAuthorId());
                tip.setSubType(-3);
                tip.setContent("您的消息无法发送给对方，因其中可能包含了恶意网址、违规广告及其他类关键词，请停止发送类似消息。");
                messages.add(index + 1, tip);
                if (notify)
                    saveMessage(tip);

                for (ChangeListener changeListener : listeners) {
                    changeListener.isReady();
                }
                // The list was modified during the for-each loop, so stopping here avoids a
                // ConcurrentModificationException on the next iteration.
                break;
            }

        }
        return tip;
    }

    /**
     * Inserts one subtype -3 tip per string after the message whose msgId equals timestamp, with
     * ids msgId + i + forward. A tip is skipped when the entry right after the current position
     * already has that text, ignoring case. Example: msgId 500 at index 3 with conts [a, b] and
     * forward 1 puts a at index 4 with id 501 and b at index 5 with id 502. Returns the last tip
     * made, or an empty Message.
     */
    public Message insertLocalMessages(long timestamp, List<String> conts, boolean notify, int forward) {
        Message tips = new Message();
        for (YWMessage message : messages) {
            if (message.getMsgId() == timestamp) {
                int index = messages.indexOf(message);

                for (int i = 0; i < conts.size(); i++) {
                    // Inserts when there is no following entry, or it is null, has null content or
                    // has different content. The cast assumes the next entry is a
                    // ChannelContentMessage.
                    if (messages.size() <= index + 1 || (messages.size() > index + 1 && (messages.get(index + 1) == null
                            || ((ChannelContentMessage) (messages.get(index + 1))).getContent() == null))
                            || (messages.size() > index + 1 && messages.get(index + 1) != null && ((ChannelContentMessage) (messages.get(index + 1))).getContent() != null
                            && !((ChannelContentMessage) (messages.get(index + 1))).getContent().equalsIgnoreCase(conts.get(i)))) {
                        tips = new Message();
                        tips.setMsgId(message.getMsgId() + i + forward);
                        tips.setConversationId(((Message) message).getConversationId());
                        tips.setTime(message.getTime());
                        tips.setAuthorId(((ChannelMessage) message).getAuthorId());
                        tips.setSubType(-3);
                        tips.setContent(conts.get(i));
                        // Advancing the index keeps later tips after earlier ones and makes the
                        // next check compare against the tip just added.
                        index++;
                        messages.add(index, tips);
                        if (notify)
                            saveMessage(tips);
                    }
                }
                for (ChangeListener changeListener : listeners) {
                    changeListener.isReady();
                }
                break;
            }

        }
        return tips;
    }

    /**
     * 返回会话最后一条消息
     */
    public YWMessage getChannel() {
        // Walks back from the end past subtype -3 tips to the newest real message and caches it.
        // If every entry is a tip, the first entry is kept; on an empty list the previous cached
        // value is returned.
        if (messages.size() > 0) {
            //如果插入过排除-3在界面一闪而过
            lastMessage = messages.get(messages.size() - 1);
            int i = messages.size() - 1;
            while (lastMessage.getSubType() == -3) {
                --i;
                if (i < 0) {
                    break;
                }
                lastMessage = messages.get(i);
            }
        }
        return lastMessage;
    }

    /**
     * 将已读的语音消息更新到本地
     */
    public void isOnline() {
        // Writes back each subtype 2 message whose audio body is marked read; the cast assumes
        // subtype 2 bodies are YWAudioMessageBody.
        for (YWMessage message : messages) {
            //判断是否是语音消息
            if (message.getSubType() == 2) {
                if (((YWAudioMessageBody) message.getMessageBody()).getHasRead() == YWMessageType.ReadState.read) {
                    updateMessage((Message) message);
                }
            }
        }
    }

    /**
     * Only reports progress 0; nothing is loaded here.
     */
    @Override
    public void initLoader(IWxCallback callback) {
        if (callback != null) {
            callback.onProgress(0);
        }
    }

    //过滤会话管理器，增加全局唯一消息去重
    private List<YWMessage> filterDuplicates (List<YWMessage> messages) {
        // Null or empty input is returned as it is. Keys go through dedupeKeys.add, so
        // non-duplicates are recorded too and a later batch that repeats them is filtered. Removal
        // happens in a second pass because removing during the for-each would fail, and the list
        // is changed in place.
        if(messages == null || messages.isEmpty()) {
            return messages;
        }
        List<YWMessage> duplicates = new ArrayList<YWMessage>();
        for(YWMessage msg: messages) {
            String key = ConversationMessagePresenter.buildDedupeKey(msg.getConversationId(), (ChannelMessage) msg);
            if(!dedupeKeys.add(key)) {
                duplicates.add(msg);
            }
        }

        for(YWMessage msg: duplicates) {
            messages.remove(msg);
        }

        return messages;
    }

    /**
     * Merges one sync batch according to type, and does nothing without a callback. The last time
     * in the filtered batch is the threshold for dropping older in-memory messages. Types 0 and 21
     * refresh the UI with the list unchanged; 8, 10, 42 and unknown types skip the UI; 9 reports
     * error 5 instead.
     */
    @Override
    public void loadMessages(String conversationId, int type, List<YWMessage> list, IWxCallback callback) {
        if (IMChannel.DEBUG) {
            WxLog.d(TAG, "mei.tan onFinishSync:" + type + " " + conversationId);
        }
        if (callback != null) {
            if (messages == null) {
                callback.onSuccess(0);
                return ;
            }

            boolean updateUi = true;
            list = filterDuplicates(list);

            long lastMessageTime = 0;
            if (list != null && !list.isEmpty()) {
                lastMessageTime = list.get(list.size() - 1).getTime();
            }

            switch (type) {
                case 0:
                case 21: {
                    break;
                }
                case 1:
                case 2:
                case 3:
                case 4:
                case 17:
                case 18:
                case 19:
                case 33:
                case 34: {
                    if (list != null) {
                        applyTimeDividers(list);
                        if (lastSyncType == 16) {
                            // Example: memory [150, 250] and a batch [100, 200] give threshold
                            // 200, so 150 is dropped and the result is [100, 200, 250].
                            removeOlderMessages(lastMessageTime, messages);
                        }
                        messages.addAll(0, list);
                    }
                    lastSyncType = type;
                    break;
                }
                case 8:
                case 42: {
                    updateUi = false;
                    break;
                }
                case 9: {
                    callback.onError(5, "漫游密码错误");
                    updateUi = false;
                    break;
                }
                case 10: {
                    updateUi = false;
                    break;
                }
                case 16: {
                    // Unlike the prepend cases, the batch is merged into the existing list:
                    // incoming copies with the same msgId and time are dropped, then the list is
                    // sorted by time.
                    if (list != null && !list.isEmpty()) {
                        applyTimeDividers(list);
                        mergeCloudMessages(list, messages);
                    }
                    lastSyncType = type;
                    break;
                }
                case 26:
                case 28: {
                    if (list != null) {
                        applyTimeDividers(list);
                        // These types drop older in-memory messages before prepending, whatever
                        // the previous type was.
                        removeOlderMessages(lastMessageTime, messages);
                        messages.addAll(0, list);
                    }
                    lastSyncType = type;
                    break;
                }
                case 40: {
                    if(list != null) {
                        applyTimeDividers(list);
                        messages.addAll(0, list);
                        sortByTime(messages);
                    }
                    SyncedConversationCache.markSynced(conversationId);
                    isSynced = true;
                    SyncedConversationCache.markSynced(conversationId);
                    lastSyncType = type;
                    break;
                }
                default: {
                    updateUi = false;
                    break;
                }
            }

            // Listeners and onSuccess are reached only on this path, so types that clear updateUi
            // leave the callback without onSuccess.
            if (updateUi) {
                if (messages != null && !messages.isEmpty()) {
                    if (lastMessageListener != null) {
                        lastMessageListener.onLastMessageChanged(getChannel());
                    }
                }
                for (MessageSender.ChangeListener changeListener : listeners) {
                    changeListener.isReady();
                }
                callback.onSuccess(messages);

            }
        }
    }

    /**
     * Each batch is labelled from 0 on its own, independent of lastMessageTime2 and of messages
     * already in memory.
     */
    private void applyTimeDividers(List<YWMessage> list) {
        long lastMessageTime = 0;
        for (YWMessage message : list) {
            lastMessageTime = applyTimeDivider((Message) message, lastMessageTime);
        }
    }

    /**
     * 移除不晚于给定时间的消息
     *
     * @return 剩余消息数量
     */
    private int removeOlderMessages(long threshold, List<YWMessage> seq) {
        // Removes entries whose time is at or below threshold from seq in place. An empty seq
        // returns 0, and the callers ignore the count.
        int count = 0;
        if (!seq.isEmpty()) {
            List<YWMessage> removed = new ArrayList<YWMessage>();
            for (int i = 0; i < seq.size(); i++) {
                if (seq.get(i).getTime() <= threshold) {
                    removed.add(seq.get(i));
                }
            }
            seq.removeAll(removed);
            count = seq.size();
        }
        return count;
    }


    /**
     * 去掉重复消息后合并两个列表并按时间排序
     *
     * @return 合并后的消息数量
     */
    private int mergeCloudMessages(List<YWMessage> list1, List<YWMessage> list2) {
        // Drops from list1 each message whose msgId and time both match one in list2, prepends the
        // rest to list2 and sorts it, so list1 is changed too. Returns list2's new size, or 0 when
        // either list is null or list1 is empty.
        int lastMessageTime = 0;
        if (list2 != null && list1 != null && !list1.isEmpty()) {
            List<YWMessage> removed = new ArrayList<YWMessage>();

            for (YWMessage msg1 : list1) {
                for (YWMessage msg2 : list2) {
                    if (msg2.getMsgId() == msg1.getMsgId() && msg2.getTime() == msg1.getTime()) {
                        removed.add(msg1);
                        WxLog.d(TAG, "mei.tan cloudMsg == " + msg1.getMessageBody().getContent());
                    }
                }
            }

            list1.removeAll(removed);
            list2.addAll(0, list1);  //合并
            sortByTime(list2);
            lastMessageTime = list2.size();
        }

        return lastMessageTime;
    }

    /**
     * Collections.sort is stable, so messages with equal times, or compared with null, keep their
     * relative order.
     */
    private void sortByTime(List<YWMessage> list) {
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, new Comparator<YWMessage>() {
                @Override
                public int compare(YWMessage o1, YWMessage o2) {
                    int result = 0;
                    if (o1 != null && o2 != null) {
                        if (o1.getTime() < o2.getTime()) {
                            result = -1;
                        } else if (o1.getTime() > o2.getTime()) {
                            result = 1;
                        }
                    }

                    return result;
                }
            });
        }
    }

    /**
     * Asks the syncer to sync now before dropping it, so the next fetch or refresh builds a new
     * one through the factory.
     */
    public void closeSyncer() {
        if(messageSyncer != null) {
            messageSyncer.syncNow();
            messageSyncer = null;
        }
    }

    /**
     * Delivers the presenter's live list to the callback, wrapped in a one-element Object array.
     */
    static class MessageListCallbackRunnable implements Runnable
    {
      final ConversationMessagePresenter presenter;
      final IWxCallback callback;

      MessageListCallbackRunnable(ConversationMessagePresenter presenter, IWxCallback callback)
      {
        this.presenter = presenter;
        this.callback = callback;
      }

      @Override
      public void run() {
        if (this.callback != null)
          this.callback.onSuccess(new Object[] { this.presenter.messages });
      }
    }

    /**
     * Reads a page in the background from a start value, then on the main thread labels it from 0,
     * prepends it to the presenter's list and notifies listeners and the callback.
     */
    static class LoadFromStartTask extends AsyncTask<Void, Void, Integer>
    {
      final ConversationMessagePresenter presenter;
      final IWxCallback callback;
      final int start;
      final boolean throttle;
      private List<Message> messages = new java.util.LinkedList();

      LoadFromStartTask(ConversationMessagePresenter presenter, IWxCallback callback, int start, boolean throttle) {
        this.presenter = presenter;
        this.callback = callback;
        this.start = start;
        this.throttle = throttle;
      }

      @Override
      protected void onPreExecute() {
        if (this.callback != null) {
          this.callback.onProgress(0);
        }
        super.onPreExecute();
      }

      /**
       * When throttle is set and the read took under 700 ms, the thread sleeps for that time
       * again, so a 300 ms read finishes after about 600 ms. An interrupt only prints its stack
       * trace. Returns the page size.
       */
      protected Integer loadMessages(Void[] params) {
        long startTime = System.currentTimeMillis();

        this.messages = this.presenter.loadMessages(this.start);

        long elapsed = System.currentTimeMillis() - startTime;

        boolean loadedQuickly = elapsed < 700L;
        if (loadedQuickly)
          try {
            if (this.throttle)
              Thread.sleep(elapsed);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
        return Integer.valueOf(this.messages.size());
      }

      protected void onLoaded(Integer result)
      {
        long l = 0L;

        java.util.Iterator iterator = this.messages.iterator();

        while (iterator.hasNext()) {
          YWMessage message = (YWMessage)iterator.next();
          l = this.presenter.applyTimeDivider((Message)message, l);
        }

        this.presenter.messages.addAll(0, this.messages);
        for (MessageSender.ChangeListener listener : this.presenter.listeners)
        {
          listener.isReady();
        }

        if (this.callback != null)
          this.callback.onSuccess(new Object[] { this.presenter.messages });
      }

      @Override
      protected Integer doInBackground(Void[] params)
      {
        return loadMessages(params);
      }

      @Override
      protected void onPostExecute(Integer result) {
        onLoaded(result);

        super.onPostExecute(result);
      }
    }

    static class TimeAndMsgIdComparator
      implements Comparator
    {
      final ConversationMessagePresenter presenter;

      TimeAndMsgIdComparator(ConversationMessagePresenter presenter)
      {
        this.presenter = presenter;
      }

      @Override
      public int compare(Object first, Object second) {
        return compareMessages((YWMessage)first, (YWMessage)second);
      }

      /**
       * Orders by time, and at equal times by msgId with the smaller or equal id first. Example:
       * time 10 id 5 against time 10 id 7 gives -1, and the reverse gives 1.
       */
      public int compareMessages(YWMessage first, YWMessage second)
      {
        int i = 1;
        if (first.getTime() <= second.getTime()) {
          if (first.getTime() < second.getTime())
            i = -1;
          else if (first.getTime() == second.getTime()) {
            if (first.getMsgId() <= second.getMsgId())
              i = -1;
          }
          else
            i = 0;
        }
        return i;
      }
    }
}
