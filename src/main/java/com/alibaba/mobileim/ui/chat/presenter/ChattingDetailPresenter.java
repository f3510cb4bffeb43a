/*
 * Backs a chat screen: it resolves or creates a conversation from the launching Bundle, loads
 * pages of messages into a list shared with the adapter, and turns loader, send and security
 * callbacks into adapter refreshes and list-view calls. The expected order is constructor,
 * initView (which must return true), setAdapter, then loadInfo with the list view, because the
 * callbacks it registers use adapter and mListView. onResume and onPause set and clear the top
 * conversation id, and onDestroy removes the listeners that initConversation added. Image sends
 * report upload progress and results through local broadcasts, and the long-press menu and dialogs
 * trigger delete, copy, resend or re-download.
 */
package com.alibaba.mobileim.ui.chat.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.cloud.YWCloudManager;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.IYWMessageListener;
import com.alibaba.mobileim.conversation.IYWSecurityListener;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWFileMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWSecurityMessageSender;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.ui.chat.view.IChattingDetailView;
import com.alibaba.mobileim.ui.chat.view.IListView;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.common.PushNotificationHandler;
import com.alibaba.mobileim.ui.imageviewer.ImageViewerListener;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.ResourceLoader;
import com.alibaba.mobileim.utility.WxImageCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChattingDetailPresenter {
	/**
	 * SendMessageResult uses this action and these extras to broadcast upload progress and the
	 * final upload result for image messages; receivers can use the message id extra to tell which
	 * message the broadcast is about.
	 */
	public static final String CURRENT_UPLOAD_PROGRESS_ACTION = "com.alibaba.mobileim.progress";
	public static final String CURRENT_UPLOAD_PROGRESS = "upload_progress";
	public static final String CURRENT_UPLOAD_MSGID = "upload_msg_id";
	public static final String CURRENT_UPLOAD_URL = "upload_url";
	public static final String UPLOAD_PROGRESS_RESULT_ACTION = "com.alibaba.mobileim.upload.result";
	public static final String UPLOAD_RESULT = "upload_result";

	static final String TAG = ChattingDetailPresenter.class.getSimpleName();

	/**
	 * Keys that initView reads from the launching Bundle; absent keys read as null strings and as
	 * 0 for the int and long values.
	 */
	public static final String EXTRA_CVSID = "conversationId";
	public static final String EXTRA_CVS_TYPE = "conversationType";
	public static final String EXTRA_USERID = "extraUserId";
	public static final String EXTRA_TRIBEID = "extraTribeId";
	public static final String EXTRA_APPKEY = "extraAppKey";
	public static final String EXTRA_GROUPID = "extraGroupId";
	public static final int AUTO_CLOUD_MESSAGE_REQUEST = 71;
	public static final String ASYNC_REANDER_FRAGMENT = "async_render_fragment";

	/**
	 * Filled by the message loader in initConversation and handed to the caller by loadInfo;
	 * MyPresenterResult works out how many messages a load added by comparing this list's size in
	 * onProgress and in onSuccess.
	 */
	protected List<YWMessage> chattingDetaiList; // 会话界面聊天列表展示
	protected String conversationName; // 会话名字
	protected IWwAsyncBaseAdapter adapter;
	protected YWCloudManager mCloudManager;
	protected YWConversation mConversation;
	protected Activity context;
	protected View parentView;
	IListView mListView;
	/**
	 * Bound to the main looper, so runnables posted here run on the UI thread whatever thread the
	 * callback came from.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());
	protected YWConversationManager mConversationManager;
	/**
	 * Holds "" whenever no conversation could be obtained; after a successful initView it holds
	 * the resolved conversation's own id.
	 */
	protected volatile String conversationId = "";
	private NetWorkState mNetWork; // 检查当前网络是否连接
	protected Bundle bundle;
	IChattingDetailView view;
	private AlertDialog mPwdDialog; // 漫游密码输入提示
	/**
	 * Page size for loadMessage and loadMoreMessage, read from an integer resource; a load that
	 * adds fewer messages than this marks the list as having no more history.
	 */
	private int onceReadSize;
	protected String mPageName;
	protected boolean hasNewMsgCome;

	public ChattingDetailPresenter(Activity context, Bundle bundle,
			View parentView, IChattingDetailView view) {
		// Only stores references; nothing is resolved or loaded until initView and loadInfo are
		// called.
		this.context = context;
		this.parentView = parentView;
		this.bundle = bundle;
		this.view = view;
		mPageName = "Chat";
	}

	/**
	 * 根据传入参数初始化会话，无法得到会话时关闭界面
	 *
	 * @return 是否成功得到会话
	 */

	public boolean initView() {
		// The Bundle supplies a conversation type plus whichever identifiers apply: conversation
		// id, user id, tribe id, app key or group id.
		boolean result = false;
		int conversationyType = this.bundle
				.getInt(ChattingDetailPresenter.EXTRA_CVS_TYPE);
		this.conversationId = this.bundle
				.getString(ChattingDetailPresenter.EXTRA_CVSID);
		String extraUserId = this.bundle
				.getString(ChattingDetailPresenter.EXTRA_USERID);
		long tribeId = this.bundle
				.getLong(ChattingDetailPresenter.EXTRA_TRIBEID);
		String appKey = this.bundle
				.getString(ChattingDetailPresenter.EXTRA_APPKEY);
		int serviceId = this.bundle
				.getInt(ChattingDetailPresenter.EXTRA_GROUPID);
		// A P2P or SHOP conversation with neither a conversation id nor a user id has nothing to
		// look up or create, so the screen is closed and false is returned.
		if ((conversationyType == YWConversationType.P2P.getValue() || conversationyType == YWConversationType.SHOP
				.getValue())
				&& TextUtils.isEmpty(conversationId) && TextUtils
						.isEmpty(extraUserId)) {
			this.conversationId = "";
			this.context.finish();
		} else {
			this.mNetWork = YWChannel.getInstance().getNetWorkState();
			this.mConversationManager = WXAPI.getInstance()
					.getConversationManager();
			if (null != mConversationManager) {
				// Tribe conversations are looked up by tribe id and all other types by
				// conversation id; when a non-tribe request has only a user id, mConversation
				// stays null here and the creation branch below handles it.
				if (conversationyType == YWConversationType.Tribe.getValue()) {
					this.mConversation = mConversationManager
							.getConversation(tribeId);
				} else if (!TextUtils.isEmpty(conversationId)) {
					this.mConversation = mConversationManager
							.getConversationById(conversationId);
				}
			}
			this.mCloudManager = WXAPI.getInstance().getCloudManager();
			// The page size is resolved by resource name rather than by a compiled R id.
			onceReadSize = context.getResources().getInteger(
					ResourceLoader.getIdByName(context, "integer",
							"aliwx_once_read_msg_size"));
			// Creation fallback, picked in this order: tribe id, then user id with app key, then
			// user id with a positive group id, then a plain user id. For example, type P2P, no
			// conversation id, user id "u", no app key and group id 0 (absent) leads to
			// createConversationIfNotExist("u").
			if (mConversation == null) {
				if (conversationyType == YWConversationType.Tribe.getValue()) {
					mConversation = mConversationManager
							.getConversationCreater()
							.createTribeConversation(tribeId);
				} else if (!TextUtils.isEmpty(extraUserId)) {
					if (!TextUtils.isEmpty(appKey)) {
						IYWContact appcontact = YWContactFactory
								.createAPPContact(extraUserId, appKey);
						mConversation = mConversationManager
								.getConversationCreater()
								.createConversationIfNotExist(appcontact);
					} else if (serviceId > 0) {
						EServiceContact serviceContact = new EServiceContact(extraUserId, serviceId);
						mConversation = mConversationManager
								.getConversationCreater().createConversation(serviceContact);
					} else {
						mConversation = mConversationManager
								.getConversationCreater()
								.createConversationIfNotExist(extraUserId);
					}

				}
			}
			// If lookup and creation both failed, the activity is finished and conversationId is
			// reset, so callers see false.
			if (mConversation == null) {
				this.conversationId = "";
				this.context.finish();
			} else {
				// Replaces the Bundle's id with the conversation's own id, so a conversation
				// created from a user id still has a usable id for setTopConversationId later.
				conversationId = mConversation.getConversationId();
				result = true;
			}
		}
		return result;
	}

	/**
	 * The unread count is read before the first page loads so that messages already unread when
	 * the screen opens get marked read. Both listeners are added here and must be removed in
	 * onDestroy; loading goes through mPresenterResult, which needs mListView and adapter to be
	 * set.
	 */
	protected void initConversation() {
		int unreadCount = 0;
		if(mConversation != null){
		   unreadCount = mConversation.getUnreadCount();
		   mConversation.getMessageLoader().addMessageListener(mModelListener);
		   ((YWSecurityMessageSender)mConversation.getMessageSender()).addSecurityListener(mSecurityListener);
		   chattingDetaiList = mConversation.getMessageLoader().loadMessage(onceReadSize,mPresenterResult);
		}
		// Runs even without a conversation, in which case conversationId is "" after a failed
		// initView.
		WXAPI.getInstance().setTopConversationId(conversationId);
		// Marks the conversation read and cancels the push notification only when something was
		// unread, which avoids a needless markReaded call.
		if (unreadCount > 0) {
			this.mConversationManager.markReaded(mConversation);
			PushNotificationHandler.getInstance().cancelNotification();
		}
	}

	/**
	 * mListView is stored first because the load callbacks and the loading indicator posted by
	 * onLoadMsg call it. The returned list is null when there is no conversation.
	 */
	public List<YWMessage> loadInfo(IListView listview) {
		this.mListView = listview;
		initConversation();
		onLoadMsg();
		return chattingDetaiList;
	}

	/**
	 * Loader listener: updates refresh the adapter, and new messages also scroll to the bottom
	 * only when the user was already viewing the last item, so reading older history is not
	 * interrupted.
	 */
	private IYWMessageListener mModelListener = new IYWMessageListener() {
		@Override
		public void onItemUpdated() {
			adapter.notifyDataSetChangedWithAsyncLoad();
		}

		@Override
		public void onItemComing() {
			adapter.notifyDataSetChangedWithAsyncLoad();
			if (isLastVisible) {
				mListView.scollListToPosition(chattingDetaiList.size());
			}
		}

	};
	/**
	 * Ids of messages the security listener reported as needing an auth check; checkCodeFlag stays
	 * true from the first report until resend or reset, so the user sees a single prompt for the
	 * whole batch.
	 */
	protected List<Long> checkCodeList = new ArrayList<Long>();
	boolean checkCodeFlag = false;

	/**
	 * Resends every listed message still in chattingDetaiList (ids no longer in the list are
	 * skipped), then clears the batch so the next report prompts again. Each resend still goes
	 * through resendMsgInternal's network and login checks.
	 */
	public void resendCheckcodeMsgs() {
		for (long msgId : checkCodeList) {
			WxLog.d(TAG, "resendCheckcodeMsgs：" + msgId);
			for (YWMessage message : chattingDetaiList) {
				if (message.getMsgId() == msgId) {
					resendMsgInternal(message);
				}
			}
		}
		checkCodeList.clear();
		checkCodeFlag = false;
	}

	/**
	 * Drops the pending ids without resending them and re-arms the prompt, then refreshes the
	 * adapter if one is set.
	 */
	public void resetCheckcodeFlag() {
		WxLog.d(TAG, "resetCheckcodeFlag");
		checkCodeFlag = false;
		checkCodeList.clear();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	private IYWSecurityListener mSecurityListener = new IYWSecurityListener(){
		@Override
		public void onNeedAuthCheck(final long msgId,final String cvsId,final String sessionId) {
			WxLog.d(TAG, "onNeedAuthCheck msgId:" + msgId);
			checkCodeList.add(msgId);
			if (!checkCodeFlag) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						IChattingDetailView iChattingDetailView = view;
						iChattingDetailView.onNeedAuthCheck(msgId,cvsId,sessionId);
					}
				});

				checkCodeFlag = true;
			}
		}
	};

	/**
	 * Send callback. Only the (preview, message) constructor sets mImageMessage, so upload
	 * broadcasts and bitmap-cache moves happen only for sends created that way; the other
	 * constructors just refresh the adapter. That constructor casts the body to
	 * YWImageMessageBody, so it must only receive image messages.
	 */
	protected class SendMessageResult implements IWxCallback {
		private String preViewContent;
		private YWImageMessageBody mImageMessage;
		private YWMessage mMessage;

		protected SendMessageResult(String preViewContent, YWMessage message) {
			this.preViewContent = preViewContent;
			mMessage = message;
			mImageMessage = (YWImageMessageBody) message.getMessageBody();
		}
		
		protected SendMessageResult(YWMessage message) {
			mMessage = message;
		}

		protected SendMessageResult() {
		}

		@Override
		public void onSuccess(Object... result) {
			if (null != mImageMessage) {
				Intent intent = new Intent(UPLOAD_PROGRESS_RESULT_ACTION);
				intent.putExtra(CURRENT_UPLOAD_URL,
						mImageMessage.getContent());
				intent.putExtra(UPLOAD_RESULT, true);
				intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
				LocalBroadcastManager.getInstance(YWChannel.getApplication())
						.sendBroadcast(intent);
			}
			updateBitmapCache();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		private void updateBitmapCache() {
			if (null != mImageMessage) {
				BitmapCache bCache = BitmapCache
						.getInstance(2);
				if (bCache != null) {
					Bitmap bitmap = bCache.get(preViewContent);
					WxLog.d(TAG, "get bitmapCache pre" + preViewContent);
					if (bitmap != null) {
						bCache.save(mImageMessage.getContent(), bitmap);
						WxLog.d(TAG, "get bitmapCache after"
								+ mImageMessage.getContent());
					}
				}
				if (!TextUtils.isEmpty(preViewContent) && !TextUtils.isEmpty(mImageMessage.getContent())
						&& !preViewContent.equals(
						mImageMessage.getContent())) {
					if (!preViewContent.startsWith("http") && mImageMessage.getContent().startsWith("http")) {
						WxImageCache imageCache = WxImageCache.findOrCreateCache(YWChannel.getApplication(), Constants.rootPath);
						if (imageCache != null) {
							Bitmap bmp = imageCache.getBitmap(preViewContent);
							if (bmp != null) {
								imageCache.removeBitmap(preViewContent);
								imageCache.putBitmap(mImageMessage.getContent(), bmp);
							}
						}
					}
				}
			}
		}

		@Override
		public void onError(int errCode, String errString) {
			if (null != mImageMessage) {
				Intent intent = new Intent(UPLOAD_PROGRESS_RESULT_ACTION);
				intent.putExtra(CURRENT_UPLOAD_URL,
						mImageMessage.getContent());
				intent.putExtra(UPLOAD_RESULT, false);
				intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
				LocalBroadcastManager.getInstance(YWChannel.getApplication())
						.sendBroadcast(intent);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onProgress(int i) {
			// Re-keys the cache as soon as the body content differs from the preview, because the
			// list may render with the new content before the send finishes.
			if (null != mImageMessage
					&& null != mImageMessage.getContent()
					&& !mImageMessage.getContent().equals(preViewContent)) {
				updateBitmapCache();
			}
			if (null != mImageMessage) {
				// Broadcasts the value i reported by the sender along with the current content and
				// the message id.
				Intent intent = new Intent(CURRENT_UPLOAD_PROGRESS_ACTION);
				intent.putExtra(CURRENT_UPLOAD_URL,
						mImageMessage.getContent());
				intent.putExtra(CURRENT_UPLOAD_PROGRESS, i);
				intent.putExtra(CURRENT_UPLOAD_MSGID, mMessage.getMsgId());
				LocalBroadcastManager.getInstance(YWChannel.getApplication())
						.sendBroadcast(intent);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Only failures give feedback (a toast); success and progress are ignored.
	 */
	protected IWxCallback setTopResult = new IWxCallback() {
		@Override
		public void onSuccess(Object... result) {
		}

		@Override
		public void onProgress(int i) {
		}

		@Override
		public void onError(int errCode, String errString) {
			Toast.makeText(
					context,
					context.getResources().getString(
							ResourceLoader.getIdByName(context, "string",
									"aliwx_conversation_top_fail_tip")),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Callback for verifying the cloud password: on success the next page of history is loaded; on
	 * failure an invalid-password toast is shown unless the activity is finishing or the error
	 * code is 60000.
	 */
	private class setPassWordResult implements IWxCallback {
		@Override
		public void onSuccess(Object... arg0) {
			loadMoreMsg();
		}

		@Override
		public void onError(int errCode, String description) {
			if (!context.isFinishing()) {
				if (errCode != 60000) {
					NotificationUtils.showToast(ResourceLoader.getIdByName(
							context, "string", "aliwx_password_invalid"),
							context);
				}
			}
		}

		@Override
		public void onProgress(int arg0) {
		}
	}

	protected setPassWordResult mPassWordResult = new setPassWordResult();

	/**
	 * Verification runs only when hasShowDialog is false; otherwise the call does nothing.
	 */
	public void setSyncPassword(String password, boolean hasShowDialog) {
		if (!hasShowDialog) {
			mCloudManager.verifyCloudPassword(password, mPassWordResult);
		}
	}

	/**
	 * Resets msgLoad and posts the loading indicator; if the first page's onSuccess has already
	 * set msgLoad by the time the runnable runs, the indicator is never shown.
	 */
	protected void onLoadMsg() {
		this.msgLoad = false;
		handler.post(new Runnable() {
			public void run() {
				if (!msgLoad) {
					mListView.onLoadMsg();
				}
			}
		});
	}

	/**
	 * 消息加载完毕，取消UI的loading
	 */
	boolean msgLoad = false;

	/**
	 * Shared by the first load and every load-more. onProgress records the list size before new
	 * messages arrive and onSuccess uses the difference. Progress 50 shows the cloud view, which
	 * either outcome hides again.
	 */
	private class MyPresenterResult implements IWxCallback {

		private int preSize = 0;

		@Override
		public void onError(int errCode, String errString) {
			if (!context.isFinishing()) {
			}

			if (isShowCloudView) {
				mListView.hideCloudView();
				isShowCloudView = false;
			}
			mListView.finishLoadMsg();
		}

		@Override
		public void onSuccess(Object... obj) {
			// An unchanged size means nothing was added, and only then is auto-scroll turned on.
			if (preSize == chattingDetaiList.size()) {
				mListView.setListAutoScroll(true);
			} else {
				mListView.setListAutoScroll(false);
			}
			msgLoad = true;

			if (isShowCloudView) {
				mListView.hideCloudView();
				isShowCloudView = false;
			}

			adapter.notifyDataSetChanged();
			// Keeps the previously top message in place. For example, preSize 20 and a new size of
			// 35 gives position 16, and since 15 < onceReadSize of 20 the list is also told there
			// are no more messages. If onProgress was not called for this load, preSize still
			// holds the value from the previous load.
			mListView.setListToPosition(chattingDetaiList.size() - preSize + 1);

			if (chattingDetaiList.size() - preSize < onceReadSize) {
				mListView.onNoMoreMsg();
			}
			// Defers adapter.loadAsyncTask by 100 ms plus one more pass through the main queue, so
			// it runs after the refresh and repositioning done above.
			handler.postDelayed(new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							adapter.loadAsyncTask();
						}
					});
				}
			}, 100);

			mListView.finishLoadMsg();
		}

		/**
		 * True only between a progress of 50 and the matching success or error, so the cloud view
		 * is hidden at most once.
		 */
		private boolean isShowCloudView = false;

		@Override
		public void onProgress(int progress) {
			if (chattingDetaiList != null)
				preSize = chattingDetaiList.size();

			if (progress == 50) {
				mListView.finishLoadMsg();
				mListView.showCloudView();
				isShowCloudView = true;
			}
		}
	}

	protected MyPresenterResult mPresenterResult = new MyPresenterResult();

	public void onItemClick(int position, View v) {
		// Out-of-range positions and null messages are ignored; only subtypes 1 and 4 open the
		// image viewer.
		if (position >= 0 && position < chattingDetaiList.size()) {
			YWMessage msg = chattingDetaiList.get(position);
			if(msg != null){
				switch (msg.getSubType()) {
					// 图片消息点击查看大图
					case 1:
					case 4:
						View viewTar = null;
						// Looks for a visible right gif, then a visible left gif, then the right
						// image view; the last lookup does not check visibility, and nothing
						// happens if no view is found.
						viewTar = v.findViewById(ResourceLoader.getIdByName(context, "id", "right_gif"));
						if (viewTar == null || viewTar.getVisibility() == View.GONE) {
							viewTar = v.findViewById(ResourceLoader.getIdByName(context, "id", "left_gif"));
						}
						if (viewTar == null || viewTar.getVisibility() == View.GONE) {
							viewTar = v.findViewById(ResourceLoader.getIdByName(context, "id", "right_image"));
						}
						if (viewTar != null) {
							view.hidKeyBoard();
							// The viewer opens only when the hosting activity implements
							// ImageViewerListener, and the keyboard is hidden first.
							if (context instanceof ImageViewerListener) {
								ImageViewerListener imageViewerListener = (ImageViewerListener) context;
								imageViewerListener.showMultiImageViewerFragment(24, conversationId, msg);
							}
						}
						break;
					default:
						break;
				}
			}

		}
	}

	/**
	 * 加载更多消息
	 */
	boolean isLastVisible;

	public void loadMoreMsg() {
		// The list enters its loading-more state even without a conversation; results arrive
		// through mPresenterResult.
		mListView.onloadMoreMsg();
		if (mConversation != null) {
			mConversation.getMessageLoader().loadMoreMessage(onceReadSize,mPresenterResult);
		}
	}

	/**
	 * 长按菜单
	 * 
	 * @param position
	 * @param title
	 */
	protected void showOnItemLongClickDialog(int position, String title,
			View view) {
		// The menu is built from localized labels, and the click handler matches the chosen label
		// rather than its index because the set of items depends on the message.
		if (position >= 0 && position < chattingDetaiList.size()) {
			final YWMessage message = chattingDetaiList.get(position);
			if(message != null){
				List<String> item = new ArrayList<String>();
				item.add(context.getResources().getString(
						ResourceLoader.getIdByName(context, "string",
								"aliwx_del_message")));
				// Resend is offered only for the current user's own messages still in the init
				// send state.
				if (message.getHasSend() == YWMessageType.SendState.init
						&& TextUtils.equals(WXAPI.getInstance().getLoginUserId(),message.getAuthorUserId())) {
					item.add(context.getResources().getString(
							ResourceLoader.getIdByName(context, "string",
									"aliwx_re_send")));
				}
				if (message.getSubType() == 0) {
					item.add(context.getResources().getString(
							ResourceLoader.getIdByName(context, "string",
									"aliwx_copy")));
				}
				// For images and gifs, copy is offered only when the download succeeded and the
				// MD5-named file of the original exists under rootPath. The body is cast to
				// YWImageMessageBody, so subtypes 1 and 4 must carry image bodies.
				if ((message.getSubType() == 1 || message
						.getSubType() == 4)
						&& ((YWImageMessageBody) message.getMessageBody())
								.getDownloadState() != null
						&& ((YWImageMessageBody) message.getMessageBody())
								.getDownloadState() == YWMessageType.DownloadState.success) {
					// 对于有显示大图的图片，点击这些图片显示出操作菜单。
					File file = new File(
							Constants.rootPath,
							WXUtil.getMD5FileName(((YWImageMessageBody) message
									.getMessageBody()).getOriContent()));
					if (file != null && file.exists()) {
						item.add(context.getResources().getString(
								ResourceLoader.getIdByName(context, "string",
										"aliwx_copy")));
					}
				}
				// 接收的图片或语音下载失败时显示重新接收按钮
				if (message.getSubType() == 1
						|| message.getSubType() == 2) {
					if (((YWFileMessageBody) message.getMessageBody())
							.getDownloadState() != null
							&& ((YWFileMessageBody) message.getMessageBody())
									.getDownloadState() == YWMessageType.DownloadState.fail
							&& !TextUtils.equals(WXAPI.getInstance().getLoginUserId(), message.getAuthorUserId()))
						item.add(context.getResources().getString(
								ResourceLoader.getIdByName(context, "string",
										"aliwx_receiver_again")));
				}

				final String[] items = new String[item.size()];
				item.toArray(items);

				WxAlertDialog.Builder builder = new WxAlertDialog.Builder(
						context);
				final AlertDialog dialog = builder.setTitle(title)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Guards against a click index outside the item array.
								if (which < items.length) {
									if (context
											.getResources()
											.getString(
													ResourceLoader
															.getIdByName(
																	context,
																	"string",
																	"aliwx_del_message"))
											.equals(items[which])) {
										mConversation.getMessageLoader().deleteMessage(message);
									} else if (context
											.getResources()
											.getString(
													ResourceLoader
															.getIdByName(
																	context,
																	"string",
																	"aliwx_re_send"))
											.equals(items[which])) {
										resendMsgInternal(message);
									} else if (context
											.getResources()
											.getString(
													ResourceLoader
															.getIdByName(
																	context,
																	"string",
																	"aliwx_copy"))
											.equals(items[which])) {
										String content = "";
										ClipboardManager clip = (ClipboardManager) context
												.getSystemService(Context.CLIPBOARD_SERVICE);
										content = message.getMessageBody()
												.getContent();
										switch (message.getSubType()) {
										case 1:
										case 4:
											String url = ((YWImageMessageBody) message
													.getMessageBody())
													.getOriContent();
											break;
										default:
											break;
										}
										// Images copy a local file path: content already under
										// rootPath is copied as is, otherwise the path of its
										// MD5-named file under rootPath is copied, whether or not
										// that file exists. Other types copy the body content;
										// empty content copies nothing.
										if (!TextUtils.isEmpty(content)) {
											if (message.getSubType() == 1
													|| message.getSubType() == 4) {
												if (content
														.startsWith(Constants.rootPath)) {
													clip.setText(content);
												} else {
													String localUrl = WXUtil
															.getMD5FileName(content);
													String path = Constants.rootPath
															+ File.separator
															+ localUrl;
													File file = new File(path);
													if (file.exists()) {
														clip.setText(path);
													} else {
														try {
															clip.setText(path);
														} catch (NullPointerException e) {
															e.printStackTrace();
														} catch (IllegalStateException e) {
															e.printStackTrace();
														}
													}
												}
											} else {
												try {
													clip.setText(content);
												} catch (NullPointerException e) {
													e.printStackTrace();
												} catch (IllegalStateException e) {
													e.printStackTrace();
												}
											}
										}
									} else if (context
											.getResources()
											.getString(
													ResourceLoader
															.getIdByName(
																	context,
																	"string",
																	"aliwx_reload_again"))
											.equals(items[which])
											|| context
													.getResources()
													.getString(
															ResourceLoader
																	.getIdByName(
																			context,
																			"string",
																			"aliwx_receiver_again"))
													.equals(items[which])) {
										// Resetting the download state to init and refreshing with
										// async load is the same re-download path used by regetMsg
										// and resendMsg; only subtypes 1 and 2 are reset.
										if (message.getSubType() == 1) {
											((YWImageMessageBody) message
													.getMessageBody())
													.setHasDownload(YWMessageType.DownloadState.init);
										} else if (message.getSubType() == 2) {
											((YWAudioMessageBody) message
													.getMessageBody())
													.setHasDownload(YWMessageType.DownloadState.init);
										}
										adapter.notifyDataSetChangedWithAsyncLoad();
									}
								}
							}
						})
						.setNegativeButton(
								context.getResources()
										.getString(
												ResourceLoader
														.getIdByName(context,
																"string",
																"aliwx_cancel")),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();

									}
								}).create();
				dialog.show();
			}
		}
	}

	/**
	 * Clears the top conversation id while the screen is not in front and marks anything that
	 * arrived during the visit as read; onResume sets the id again.
	 */
	public void onPause() {
		WXAPI.getInstance().setTopConversationId("");
		int unreadCount = mConversation==null?0:mConversation.getUnreadCount();
		if (unreadCount > 0) {
			mConversationManager.markReaded(mConversation);
		}
	}

	/** 清空当前会话记录 */
	protected void initClearMsgDialog() {
		// A confirmation that cannot be dismissed by back; confirming deletes all messages and
		// shows the cleared toast even when there is no conversation.
		String message = context
				.getResources()
				.getString(
						ResourceLoader.getIdByName(context, "string",
								"aliwx_clear_chatting_msg_confirm"));
		AlertDialog.Builder builder = new WxAlertDialog.Builder(context);
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(
						ResourceLoader.getIdByName(context, "string",
								"aliwx_confirm"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if(mConversation != null){
									mConversation.getMessageLoader()
								       .deleteAllMessage();//删除会话历史消息
								}
								NotificationUtils
										.showToast(
												context.getResources()
														.getString(
																ResourceLoader
																		.getIdByName(
																				context,
																				"string",
																				"aliwx_chatting_msg_cleared")),
												context);
							}
						})
				.setNegativeButton(
						ResourceLoader.getIdByName(context, "string",
								"aliwx_cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 重新拉取聊天消息
	 * 
	 * @param message
	 */
	public void regetMsg(final YWMessage message) {
		// Confirming resets the download state of an image (subtype 1) or audio (subtype 2)
		// message and refreshes the adapter with async load; the dialog is shown only while the
		// activity is not finishing.
		AlertDialog.Builder builder = new WxAlertDialog.Builder(context);
		builder.setTitle(
				ResourceLoader.getIdByName(context, "string",
						"aliwx_receiver_again"))
				.setCancelable(false)
				.setNegativeButton(
						ResourceLoader.getIdByName(context, "string",
								"aliwx_cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton(
						ResourceLoader.getIdByName(context, "string",
								"aliwx_confirm"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (message.getSubType() == 1) {
									((YWImageMessageBody) message
											.getMessageBody())
											.setHasDownload(YWMessageType.DownloadState.init);
								} else if (message.getSubType() == 2) {
									((YWAudioMessageBody) message
											.getMessageBody())
											.setHasDownload(YWMessageType.DownloadState.init);
								}
								adapter.notifyDataSetChangedWithAsyncLoad();
							}
						});
		AlertDialog dialog = builder.create();
		if (!context.isFinishing()) {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * 弹出重新发送对话框
	 * 
	 * @param message
	 */
	public void resendMsg(final YWMessage message) {
		WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
		// The title uses the same three-way test as the confirm button: an unsent message is
		// resent, and a failed image or audio download is re-downloaded. If none match there is no
		// title and confirming does nothing.
		if (message != null
				&& message.getHasSend() == YWMessageType.SendState.init)
			builder.setTitle(ResourceLoader.getIdByName(context, "string",
					"aliwx_re_send_msg"));
		else if (message
				.getSubType() == 1
				&& ((YWImageMessageBody) message.getMessageBody())
						.getDownloadState() == YWMessageType.DownloadState.fail)
			builder.setTitle(ResourceLoader.getIdByName(context, "string",
					"aliwx_re_sync_msg"));
		else if (message
				.getSubType() == 2
				&& ((YWAudioMessageBody) message.getMessageBody())
						.getDownloadState() == YWMessageType.DownloadState.fail)
			builder.setTitle(ResourceLoader.getIdByName(context, "string",
					"aliwx_re_sync_msg"));
		builder.setCancelable(false)
				.setNegativeButton(
						ResourceLoader.getIdByName(context, "string",
								"aliwx_cancel"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						})
				.setPositiveButton(
						ResourceLoader.getIdByName(context, "string",
								"aliwx_confirm"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (message != null
										&& message.getHasSend() == YWMessageType.SendState.init) {
									resendMsgInternal(message);
								} else if (message
										.getSubType() == 1
										&& ((YWImageMessageBody) message
												.getMessageBody())
												.getDownloadState() == YWMessageType.DownloadState.fail) {
									((YWImageMessageBody) message
											.getMessageBody())
											.setHasDownload(YWMessageType.DownloadState.init);
									adapter.notifyDataSetChangedWithAsyncLoad();
								} else if (message
										.getSubType() == 2
										&& ((YWAudioMessageBody) message
												.getMessageBody())
												.getDownloadState() == YWMessageType.DownloadState.fail) {
									((YWAudioMessageBody) message
											.getMessageBody())
											.setHasDownload(YWMessageType.DownloadState.init);
									adapter.notifyDataSetChangedWithAsyncLoad();
								}
							}
						});
		AlertDialog dialog = builder.create();
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Only subtype 1 gets the tracking callback, with the body's content at send time as the
	 * preview key for cache moves; gifs and everything else get the plain callback, which only
	 * refreshes the adapter.
	 */
	public void sendMsg(YWMessage message) {
		SendMessageResult sendMsgResult;
		
		if(message.getSubType() == 1){
			sendMsgResult = new SendMessageResult(((YWImageMessageBody)message.getMessageBody()).getContent(),message);
		}else{
			sendMsgResult = new SendMessageResult();
		}
		
		// Records an analytics event named after the subtype (0, 2, 1, 4 or 67); other subtypes
		// are sent without one.
		if(message.getSubType() == 0) {
			Map<String, String> argsMap = new HashMap<String, String>();
			argsMap.put("event", "SendMessage");
			UTWrapper.commitCustomUTEvent(24227, "OpenIM", 0l, argsMap, "Chat");
		} else if(message.getSubType() == 2) {
			Map<String, String> argsMap = new HashMap<String, String>();
			argsMap.put("event", "SendAudioMessage");
			UTWrapper.commitCustomUTEvent(24227, "OpenIM", 0l, argsMap, "Chat");
		} else if(message.getSubType() == 1) {
			Map<String, String> argsMap = new HashMap<String, String>();
			argsMap.put("event", "SendPicture");
			UTWrapper.commitCustomUTEvent(24227, "OpenIM", 0l, argsMap, "Chat");
		} else if(message.getSubType() == 4) {
			Map<String, String> argsMap = new HashMap<String, String>();
			argsMap.put("event", "SendGif");
			UTWrapper.commitCustomUTEvent(24227, "OpenIM", 0l, argsMap, "Chat");
		} else if(message.getSubType() == 67) {
			Map<String, String> argsMap = new HashMap<String, String>();
			argsMap.put("event", "SendAutoReply");
			UTWrapper.commitCustomUTEvent(24227, "OpenIM", 0l, argsMap, "Chat");
		}
		mConversation.getMessageSender().sendMessage(message, 120L, sendMsgResult);
	}

	/**
	 * Resending needs a network and a successful login; otherwise a toast is shown and nothing is
	 * sent. The adapter is refreshed before the send starts.
	 */
	public void resendMsgInternal(YWMessage msg) {
		if (mNetWork.isNetWorkNull()) {
			Toast.makeText(context,
					ResourceLoader.getIdByName(context, "string",
							"aliwx_net_null"), Toast.LENGTH_SHORT).show();
		} else {

			if (WXAPI.getInstance().getLoginState() != YWLoginState.success) {
				Toast.makeText(
						context,
						ResourceLoader.getIdByName(context, "string",
								"aliwx_server_unconnected"),
						Toast.LENGTH_SHORT).show();
			} else {
				adapter.notifyDataSetChanged();
				sendMsg(msg);
			}
		}

	}

	public void setAdapter(IWwAsyncBaseAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Removes the two listeners added in initConversation so the conversation stops calling back
	 * into this presenter after the screen is gone.
	 */
	public void onDestroy() {
		if(mConversation != null){
		   mConversation.getMessageLoader().removeMessageListener(mModelListener);
		   ((YWSecurityMessageSender)mConversation.getMessageSender()).removeSecurityListener(mSecurityListener);
		}
	}

	/**
	 * Mirrors onPause and marks this conversation as the one in front again.
	 */
	public void onResume() {
		WXAPI.getInstance().setTopConversationId(conversationId);

	}

	public void setLastVisible(boolean isVisible) {
		isLastVisible = isVisible;

	}

	/**
	 * Pins the conversation through the manager; nothing happens when there is no conversation.
	 */
	public void onSetConversationTop() {
		if(mConversation != null){
		 mConversationManager.setTopConversation(mConversation);
		}

	}

	/**
	 * Scrolls to the end only while the last item is visible, like onItemComing.
	 */
	public void scollListToPosition() {
		if (isLastVisible) {
			mListView.scollListToPosition(chattingDetaiList.size());
		}
	}
}
