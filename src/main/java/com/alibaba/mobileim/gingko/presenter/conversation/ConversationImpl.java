package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.IYWSecurityListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageLoader;
import com.alibaba.mobileim.conversation.YWMessageSender;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWSecurityMessageSender;
import com.alibaba.mobileim.gingko.model.conversation.Conversation;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.provider.ConversationContract;
import com.alibaba.mobileim.gingko.model.provider.MessageContract;
import com.alibaba.mobileim.gingko.presenter.contact.ContactPresenter2;
import com.alibaba.mobileim.gingko.presenter.message.ConversationMessagePresenter;
import com.alibaba.mobileim.gingko.presenter.message.MessageSender;
import com.alibaba.mobileim.gingko.presenter.message.MessageSender2;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class ConversationImpl extends YWConversation implements ConversationItem {

	private final static String TAG = ConversationImpl.class.getSimpleName();

	protected String mConversationId;
	protected PresenterCallback mView;
	protected Conversation mConversationModel;
	protected Context mContext;
	protected ConversationMessagePresenter mChannel;
	protected ContactPresenter2 mContact;
	protected Handler mMainHandler = new Handler(Looper.getMainLooper());
	protected Set<IYWMessageListener> mMessageListeners = new HashSet<IYWMessageListener>();
	Set<IYWSecurityListener> mSecurityListeners = new HashSet<IYWSecurityListener>();
	protected MessageSender mSender = new MessageSender2();
	protected MessageSender.ChangeListener mSenderListener = new MessageSender.ChangeListener() {

		@Override
		public boolean isFinished() {
			for (IYWMessageListener listener : mMessageListeners) {
				listener.onItemComing();
			}
            return mMessageListeners.size() > 0;
        }

		@Override
		public boolean isReady() {
			for (IYWMessageListener listener : mMessageListeners) {
				listener.onItemUpdated();
			}

			return mMessageListeners.size() > 0;
		}

	};
	protected LoginPresenter account;
	private YWMessageSender mMessageSender = new YWSecurityMessageSender() {

		@Override
		public void sendMessage(YWMessage message, long retryInterval, IWxCallback callback) {
			ConversationImpl.this.sendMessage(message, retryInterval, callback);
		}

		@Override
		public void addSecurityListener(IYWSecurityListener listener) {
			ConversationImpl.this.addSecurityListener(listener);
		}

		@Override
		public void removeSecurityListener(IYWSecurityListener listener) {
			ConversationImpl.this.removeSecurityListener(listener);
		}
	};
	private YWMessageLoader mMessageLoader = new YWMessageLoader() {

		@Override
		public List<YWMessage> loadMessage(int messageCount, IWxCallback callback) {
			return ConversationImpl.this.loadMessages(messageCount, callback);
		}

		@Override
		public void loadMoreMessage(int messageCount, IWxCallback callback) {
			ConversationImpl.this.loadMessagesFrom(messageCount, callback);

		}

		@Override
		public void updateMessageTODB(YWMessage message) {
			ConversationImpl.this.updateMessageRecord((Message) message);

		}

		@Override
		public void loadAllImageMessage(IWxCallback callback) {
			ConversationImpl.this.loadAllImageMessages(callback);

		}

		@Override
		public void deleteMessage(YWMessage message) {
			ConversationImpl.this.deleteMessage(message);

		}

		@Override
		public void deleteAllMessage() {
			ConversationImpl.this.clearAllMessages();

		}

		@Override
		public void addMessageListener(IYWMessageListener listener) {
			ConversationImpl.this.addMessageListener(listener);
		}

		@Override
		public void removeMessageListener(IYWMessageListener listener) {
			ConversationImpl.this.removeMessageListener(listener);
		}
	};

	protected ConversationImpl(LoginPresenter account, PresenterCallback view, Conversation conversation, Context context) {
	    mConversationModel = conversation;
	    mView = view;
        mContact = account.getContactPresenter();
	    mContext = context;
	    this.account = account;
	    this.mChannel = new ConversationMessagePresenter(mContext, account, mConversationModel.getConversationId(),
                getConversationType());
	    this.mChannel.addListener(mSenderListener);
	}

	@Override
	public String getLatestContent() {
		return mConversationModel.getContent();
	}

	public String[] getUserIds() {
		return mConversationModel.getUserIds();
	}

	@Override
	public int getUnreadCount() {
		return mConversationModel.getUnreadCount() + mConversationModel.getLocalUnreadCount();
	}

	@Override
	public boolean isSynced() {
		return false;
	}

	@Override
	public String getConversationId() {
		return mConversationModel.getConversationId();
	}

	@Override
	public long getLatestTime() {
		return mConversationModel.getMessageTime();
	}

	@Override
	public long getLatestTimeInMillisecond() {
		return mConversationModel.getMessageTime() * 1000;
	}

	@Override
	public YWConversationType getConversationType() {
		return mConversationModel.getType();
	}

	protected void markRead(boolean bIgnoreLocalUnReadCount){
            if(mConversationModel.getUnreadCount() > 0 || mConversationModel.getLocalUnreadCount() > 0) {
                mConversationModel.setUnreadCount(0);
                if(!bIgnoreLocalUnReadCount) {
                    mConversationModel.setLocalUnreadCount(0);
                }
                saveConversation();
            }
            mChannel.isOnline();
	}

	protected void saveConversation(){
		ContentProviderHelper.updateAsync(mContext, ConversationContract.Conversations.CONTENT_URI,
                account.getUserId(),
				"conversationId=?",
				new String[]{mConversationModel.getConversationId(),},
				mConversationModel.toContentValues());
	}


    protected void removeConversationRecords() {
        ContentProviderHelper.replaceAsync(mContext,
                ConversationContract.Conversations.CONTENT_URI, this.account.getUserId(),
                mConversationModel.toContentValues());
    }

	protected void deleteRecord(){
        ContentProviderHelper.deleteAsync(mContext,
                ConversationContract.Conversations.CONTENT_URI, this.account.getUserId(),
				"conversationId=?",
				new String[]{mConversationModel.getConversationId(),});
	}

	public void loadMessagesFrom(int count, IWxCallback callback){
        mChannel.loadRecent(count, callback);
    }

	@Override
	public boolean isTop() {
        return mConversationModel.getTopTime() > 0;
	}

    public void setTop(boolean top) {
        if (top) {
            mConversationModel.setTopTime(System.currentTimeMillis());
        } else {
            mConversationModel.setTopTime(0L);
        }
    }


	protected Conversation getModel(){
		return mConversationModel;
	}


    private void notifyConversationChanged() {
        mView.onConversationChanged(this);

    }


    /**
     * 填充message中一些默认值，如conversationid时间等
     */
    private void fillMessageDefaults(YWMessage message) {
        if (message instanceof Message) {
            Message tbmessage = (Message) message;

            tbmessage.setAuthorId(AccountUtils.tbIdToHupanId(account.getUserId()));

            tbmessage.setAuthorName(account.getShortUserId());

            if (tbmessage.getTime() <= 0)
                tbmessage.setTime(account.getServerTime() / 1000);
            tbmessage.setConversationId(mConversationModel.getConversationId());
            tbmessage.setHasDownload(YWMessageType.DownloadState.success);
            tbmessage.setHasSend(YWMessageType.SendState.sending);
        }
    }


    public void updateMessageRecord(Message message){
        ContentProviderHelper.updateAsync(mContext, MessageContract.MessageUris.CONTENT_URI, account.getUserId(),
                "messageId=? and sendId=? and conversationId=?",
                new String[]{
                        String.valueOf(message.getMsgId()),
                        message.getAuthorId(),
                        message.getConversationId()
                }, message.getContentValues());
    }

    /**
     * 当有消息到来时候 更新未读数目 和内部显示的消息
     */
    protected boolean syncMessages(List<ChannelMessage> messages, long timeLine, int unReadCount, int tip, boolean bNotify) {
        boolean bSync = false;
        int validMsgCount = 0;
        List<ChannelMessage> tmpMsgList = messages;
        if(tmpMsgList != null && tmpMsgList.size() > 0){
            validMsgCount = tmpMsgList.size();
            if(mChannel.onPushMessages(getConversationId(), tmpMsgList)){
                bSync = true;
                for(ChannelMessage pushMessage:tmpMsgList){
                    //移除自己发出的消息
                    if(AccountUtils.equalAccount(pushMessage.getAuthorId(), this.account.getUserId())
                            || pushMessage.getTime() < timeLine || pushMessage.getSubType() == 7){
                        validMsgCount--;
                    }
                    //移除安全tips消息
                    if(pushMessage.getSecurityTips() != null && pushMessage.getSecurityTips().size() > 0){
                        validMsgCount -= pushMessage.getSecurityTips().size();
                    }
                }
                // 如果没有指定未读数，则自动增加未读数目
                if(unReadCount < 0) {
                    mConversationModel.setUnreadCount(validMsgCount + mConversationModel.getUnreadCount());
                }else {// 如果指定了，则设置成指定的数
                    mConversationModel.setUnreadCount(unReadCount);
                }
            }else{
                bSync = false;
            }
        }

        return bSync;
    }

	private void broadcastUnreadCount(int lastUnreadCount, int tipCount) {
		WXUtil.broadCastUnReadMsgCount(mContext, lastUnreadCount, tipCount);
	}

    protected int getStoredUnreadCount() {
        if (mConversationModel != null) {
            return mConversationModel.getUnreadCount();
        } else {
            return -1;
        }
    }

    protected boolean syncMessagesDefault(List<ChannelMessage> messages, long timeLine, int unReadCount, boolean bNotify) {
        return syncMessages(messages, timeLine, -1, unReadCount, bNotify);
    }

	protected ChannelMessage updateLatestMessage(final int tipCount, final boolean bNotify, final int successfulCount, final int tipCountOfTb) {
		broadcastUnreadCount(mConversationModel.getUnreadCount()+successfulCount-tipCountOfTb, getStoredUnreadCount());
		ChannelMessage message = (ChannelMessage) mChannel.getChannel();

		if (message == null) {
			return null;
		}
		long oldTime = mConversationModel.getMessageTime();
		long newTime = message.getTime();
		if  (newTime >= oldTime) {
			mConversationModel.setContent(Util.getContent((YWMessage) message, mConversationModel.getType(), mContext));
			mConversationModel.setLastMessage((YWMessage) message);
			mConversationModel.setMessageTime(newTime);
			mConversationModel.setDraftText(message.getAuthorId());
			mConversationModel.setExtraData(message.getAuthorName());
		}

		boolean needNotify = bNotify && (tipCount > 0);
		WxLog.d(TAG, "bNotify:" + needNotify + "needNotify:" + mMessageListeners.size());

		return message;
	}

	private boolean needNotify;

	public boolean isNeedNotify() {
		return needNotify;
	}

	public void setNeedNotify(boolean needNotify) {
		this.needNotify = needNotify;
	}

	@Override
	public long getLatestTime2() {
		return mConversationModel.getReadTimestamp();
	}

	@Override
	public void setLatestTime(long time) {
		mConversationModel.setReadTimestamp(time);
		saveConversation();
	}


	public Message getMessageById(long messageId) {
		return mChannel.insertSendFailedTip(messageId, true);
	}

	/**
	 * Replaces the messages held from messageId on with the given ones, each of messageType; the
	 * dropped ones are marked deleted in the store and the new ones saved.
	 */
	public void updateMessages(long messageId, List messages, int messageType) {
		for (YWMessage held : new ArrayList<YWMessage>(mChannel.getConfig())) {
			if (held.getMsgId() >= messageId) {
				mChannel.deleteMessage((ChannelMessage) held, true);
			}
		}
		for (Object item : messages) {
			Message message = (Message) item;
			message.setSubType(messageType);
			mChannel.addMessage(message, true);
		}
	}


	public Message searchMessages(long messageId, List<String> keywords, int offset) {
		return mChannel.insertLocalMessages(messageId, keywords, true, offset);
	}

    public void notifyMessageNeedAuth(final long msgId, final String cvsId, final String code) {
        WxLog.d(TAG, "cvsId:" + cvsId + ",mConversationModel.getConversationId():" + mConversationModel.getConversationId());
        mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                for (YWMessage m:mChannel.getConfig()) {
                    if (m.getMsgId() == msgId){
                        ((Message)m).setHasSend(YWMessageType.SendState.init);
                        updateMessageRecord((Message)m);
                        break;
                    }
                }

                for (IYWSecurityListener listener:mSecurityListeners) {
                    listener.onNeedAuthCheck(msgId, cvsId, code);
                }
            }

        });
    }

    protected class ConversationCallback implements IWxCallback{
        protected YWMessage message;
        private IWxCallback callback;

        protected ConversationCallback(YWMessage message, IWxCallback callback){
            this.message = message;
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object... result) {
            updateMessageRecord((Message)message);
            mSenderListener.isReady();
            if(callback != null){
                callback.onSuccess(result);
            }

        }

        @Override
        public void onProgress(int progress) {
            WxLog.d(TAG, "progress" + progress);
            if(callback != null){
                callback.onProgress(progress);
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            // the server holds the message until its sender passes a check code (of session errMsg)
            if (errCode == WXConstant.NEED_CHECK_CODE) {
                notifyMessageNeedAuth(message.getMsgId(), getConversationId(), errMsg);
            }
            mSenderListener.isReady();
            updateMessageRecord((Message)message);
            if(callback != null){
                callback.onError(errCode, errMsg);
            }
        }

    }

	public void sendMessage(final YWMessage message, long retryInterval, final IWxCallback callback) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("sendMessage 方法必须在UI线程调用");
		}
		if (!(message instanceof Message)){
			throw new WXRuntimeException("发送的消息必须通过YWMessageFactory创建");
		}
		final ChannelMessage channelMessage = (ChannelMessage) message;
		fillMessageDefaults(message);
		if (mChannel.addMessage(message, true)) {
			mConversationModel.setDraftText(channelMessage.getAuthorId());
            mConversationModel.setExtraData(channelMessage.getAuthorName());
            mConversationModel.setContent(Util.getContent((YWMessage) channelMessage, getConversationType(), mContext));
			mConversationModel.setLastMessage((YWMessage) channelMessage);
			mConversationModel.setMessageTime(message.getTime());


			notifyConversationChanged();
        }
	}

	public List<YWMessage> loadMessages(int messageCount, final IWxCallback callback) {
		mChannel.fetchMessages(messageCount, mConversationModel.getUnreadCount(), new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				if (mChannel.getMessageCount() > 0) {
                    ChannelMessage message = (ChannelMessage) mChannel.getChannel();
                    mConversationModel.setDraftText(message.getAuthorId());
                    mConversationModel.setExtraData(message.getAuthorName());
                    mConversationModel.setContent(Util.getContent((YWMessage) message, getConversationType(), mContext));
                    mConversationModel.setLastMessage((YWMessage) message);
                    mConversationModel.setMessageTime(message.getTime());

					notifyConversationChanged();
				}

				if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onProgress(int progress) {
				if (callback != null) {
					callback.onProgress(progress);
				}
			}

			@Override
			public void onError(int errCode, String errMsg) {
				if (callback != null) {
					callback.onError(errCode, errMsg);
				}
			}

		});

		return mChannel.getConfig();
	}

	public void clearAllMessages() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("deleteAllMessage 方法必须在UI线程调用");
		}

		mChannel.deleteConversationMessages();
		mConversationModel.setContent("");
		mConversationModel.setExtraData("");
		mConversationModel.setDraftText("");
		mConversationModel.setLastMessage(null);

	}

	public void deleteMessage(YWMessage message) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new WXRuntimeException("deleteMessage 方法必须在UI线程调用");
		}

		ChannelMessage message2 = mChannel.deleteMessage((ChannelMessage) message, true);
		if (message2 != null) {
			if (message2 != message) {
				mConversationModel.setContent(Util.getContent((YWMessage) message2, mConversationModel.getType(), mContext));
				mConversationModel.setLastMessage((YWMessage) message2);
				mConversationModel.setDraftText(message2.getAuthorId());
				mConversationModel.setExtraData(message2.getAuthorName());
			}
		} else {
			mConversationModel.setLastMessage(null);
			mConversationModel.setContent("");
			mConversationModel.setDraftText("");
			mConversationModel.setExtraData("");
		}
		saveConversation();

	}

	public void loadAllImageMessages(IWxCallback callback) {
		LoadImagesTask task = new LoadImagesTask(callback);
		task.execute();
	}

	class LoadImagesTask extends AsyncTask<Void, Void, List<Message> > {

	private IWxCallback callback;

	public LoadImagesTask(IWxCallback callback) {
		this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			callback.onProgress(0);

	}

	@Override
	protected List<Message> doInBackground(Void... params) {
		List<Message> listImgs = null;
		String where = new String("deleted=? and conversationId=? and mimeType in (4,6,1)");
		String userId = account.getUserId();
		String[] selectionArgs = { "0", mConversationModel.getConversationId() };

		if (mConversationModel.getConversationId() != null && userId != null) {
			Cursor cursor = ContentProviderHelper.query(YWChannel.getApplication(), MessageContract.MessageUris.CONTENT_URI,
					userId, null, where, selectionArgs, "time asc, _id asc");

			if (null != cursor) {
				listImgs = new ArrayList<Message>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Message message = new Message(cursor);
					listImgs.add(message);
					cursor.moveToNext();
				}
				cursor.close();
			}

		}
		return listImgs;
	}

	@Override
	protected void onPostExecute(List<Message> result) {
		super.onPostExecute(result);
		callback.onSuccess(result);
	}
	}

	public void addMessageListener(IYWMessageListener listener) {
		mMessageListeners.add(listener);
	}

	public void removeMessageListener(IYWMessageListener listener) {
		mMessageListeners.remove(listener);
		if (mMessageListeners.size() == 0) {
			mChannel.reset();

			mChannel.closeSyncer();
		}
	}

	public void addSecurityListener(IYWSecurityListener listener) {
		mSecurityListeners.add(listener);
	}

	public void removeSecurityListener(IYWSecurityListener listener) {
		mSecurityListeners.remove(listener);
	}

	@Override
    public YWMessageSender getMessageSender() {
        return mMessageSender;
    }

    @Override
    public YWMessageLoader getMessageLoader() {
        return mMessageLoader;
    }

	@Override
	public YWConversationBody getConversationBody() {
		return new YWConversationBody() {

		};
	}

	@Override
	public YWMessage getLastestMessage() {
		return mConversationModel.getLastMessage();
	}
}
