/*
 * Fetches roaming chat history for one conversation between lastSyncTime and endTime, and reports
 * the result to the caller's callback. refresh chooses one of three paths: a fast sync when
 * checkCloud is false, a full sync when the account says the cloud is opened, and otherwise a
 * QStat status query. The QStat answer sets the opened flag and stores the server btime, then
 * starts the full sync or first gets a q token through CloudQPwdAuthTask. Both kinds of response
 * go through shared error-code handling, which can re-enter the path by refreshing the token,
 * running auth or repeating QStat. A 60-second timeout on the main thread and the cancelled flag
 * make any later reply silent. Subclasses supply parseMessages, doSyncRequest and
 * doFastSyncRequest.
 */
package com.alibaba.mobileim.channel.cloud.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.cloud.request.CloudConfig;
import com.alibaba.mobileim.channel.cloud.request.CloudRequest;
import com.alibaba.mobileim.channel.cloud.request.CloudRequestSender;
import com.alibaba.mobileim.channel.cloud.itf.CloudParam;
import com.alibaba.mobileim.channel.cloud.itf.QStatParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.WxLog;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseSyncTask extends CloudRequest {
	/**
	 * Bound to the main looper, so timeoutTask always runs on the main thread, whichever thread
	 * calls request.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());		
	protected long endTime;
	/**
	 * Start of the range in seconds, since hasPendingSync multiplies it by 1000 to compare with
	 * millisecond server time. It can be raised by the QStat btime and by the 30-day clamp before
	 * it is sent.
	 */
	protected long lastSyncTime;
	protected int count;
	protected String conversationId;
	/**
	 * When false, refresh skips the cloud-opened check and QStat and goes straight to
	 * doFastSyncRequest.
	 */
	private boolean checkCloud;
	/**
	 * Set after the first 50006 or 51005 data reply starts a repeated QStat; a second such code
	 * then ends the task with error 6.
	 */
	private volatile boolean retried;
	
	/**
	 * Set only by the timeout; once it is true, every onError and success path returns without
	 * touching the callback.
	 */
	protected volatile boolean cancelled;
	
	BaseSyncTask(ChannelSession session, int type, IWxCallback callback,
			long endTime, long lastSyncTime, int count, String conversationId, boolean checkCloud) {
		super(session, type, callback);
		this.endTime = endTime;
		this.lastSyncTime = lastSyncTime;
		this.checkCloud = checkCloud;
		this.count = count;
		this.conversationId = conversationId;
	}
	
	/**
	 * Runs 60 s after request, reports error 11 and sets cancelled, so replies that arrive later
	 * are dropped.
	 */
	private Runnable timeoutTask = new Runnable() {
		
		@Override
		public void run() {
			cancelled = true;
			if(callback!=null)
				callback.onError(11, "");
		}
	};
	
	/**
	 * Receives QStat replies sent through CloudRequestSender or the async HTTP post, while the
	 * data request reports to this task's own onSuccess.
	 */
	private IWxCallback callback2 = new IWxCallback.Stub() {
		
		@Override
		public void onSuccess(Object... arg0) {
			if(cancelled)
				return;
			// Any reply other than exactly one non-null string is treated as error 11.
			if(arg0!=null && arg0.length==1){
				String msgs = (String) arg0[0];
		        WxLog.v("hlk", "获取漫游消息成功，msgs = " + msgs);
		        if (msgs != null) {
		        	handleQStatResponse(msgs.getBytes());
		            return;
		        }
		        WxLog.d(TAG, msgs);
			}
			onError(11, "");
		}
		
		@Override
		public void onProgress(int arg0) {
			
		}
		
		@Override
		public void onError(int arg0, String arg1) {
			BaseSyncTask.this.onError(arg0, arg1);
		}
	};

	@Override
	public void onError(int errorCode, String errorMsg) {
		if(!cancelled){
			// Removing the timeout stops it from reporting a second error after this one.
			handler.removeCallbacks(timeoutTask);
			if(callback!=null)
				callback.onError(errorCode, errorMsg);
		}
	}

	@Override
	public void request() {		
		// The timeout is armed before the request starts, so any reply, however fast, finds it
		// posted and can remove it.
		handler.postDelayed(timeoutTask, 60000);
		super.request();
	}
	
	@Override
	protected void refresh(boolean sync) {
		if(cancelled)
			return;
		if (!checkCloud)
			doFastSyncRequest(sync);
		else{
			// If reading the flag throws, isOpened stays false and the QStat query decides
			// instead.
			boolean isOpened = false;
			try {
				isOpened = account.isCloudOpened();
			} catch (RemoteException e) {
				WxLog.e("WxException", e.getMessage(), e);
			}
			if (isOpened) {
				doSyncRequest(sync);
			} else {
				requestQStat(sync);
			}
		}
	}
	
	private void requestQStat(boolean sync) {
		if(cancelled)
			return;
		QStatParam request = new QStatParam();
		String tbId = getTbId();
		// Server time is in milliseconds; the param and the token take seconds.
		long timestamp = imChannel.getServerTime() / 1000;
		request.setUid(tbId);
		((CloudParam) request).setTimestamp(timestamp);
		try {
			request.setToken(account.getCloudToken(), timestamp, tbId);
			request.setUniqKey(account.getCloudUniqKey());
		} catch (RemoteException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		// The cloud channel sends QStat as packet type 8194. Otherwise it posts over HTTP: the
		// reply is handled inline when sync, or through callback2 when async.
		if(isCloudEnabled()){
			CloudRequestSender.send(imChannel, callback2, 8194, request.toPacket());
		}else{
			if(sync)
				handleQStatResponse(HttpChannel.getInstance().syncPostRequest(HttpChannel.getCloudBaseUrl()+"imcloud/auth/chat/getQStat", request.toParams()));
			else
				HttpChannel.getInstance().asyncPostRequest(HttpChannel.getCloudBaseUrl()+"imcloud/auth/chat/getQStat", request.toParams(), callback2);
		}
	}
	
	private void handleQStatResponse(byte[] result) {					
		String response = null;
		// Cloud-channel replies are plain text; HTTP replies need decryptResponse.
		if(isCloudEnabled()){
			response = new String(result);
		} else {
			response = decryptResponse(result);			
		}
		
		WxLog.d(TAG, "lin.qz " + response);

		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject != null) {					
					int code = jsonObject.getInt(CloudConfig.getResultKey(isCloudEnabled()));
					if (code == 0) {
						JSONObject result_obj = jsonObject.getJSONObject("result");
						String stat = result_obj.getString("stat");
						long serverBTime = result_obj.getLong("btime");
						// stat "0" marks the account closed and ends with error 4.
						if ("0".equals(stat)) {
							try {
								account.setCloudIsOpened(false);
							} catch (RemoteException e) {
								WxLog.e("WxException", e.getMessage(), e);
							}
							onError(4, "漫游未开启，请开启漫游");
							return;
						} else if ("1".equals(stat)) {
							// For stat "1", the q token decides whether data can be fetched now or
							// auth must come first. If reading it throws, tokenEmpty stays true
							// and auth is requested.
							boolean tokenEmpty = true;
							try {
								account.setCloudIsOpened(true);
								account.setCloudGetQStatBTime(serverBTime);
							} catch (RemoteException e) {
								WxLog.e("WxException", e.getMessage(), e);
							}
							try {
								String qToken = account.getCloudQToken();
								tokenEmpty = TextUtils.isEmpty(qToken);
							} catch (RemoteException e) {
								WxLog.e("WxException", e.getMessage(), e);
							}
							if(!tokenEmpty){
								// Example: btime 1000 with endTime 900 leaves nothing to fetch, so
								// an empty list is delivered; with endTime 2000 the full sync runs
								// from 1000.
								lastSyncTime = serverBTime;
								if (lastSyncTime >= endTime) {
									if(!cancelled){
										handler.removeCallbacks(timeoutTask);
										if(callback!=null)
											callback.onSuccess(new ArrayList<MessageItem>());
									}
									return;
								}
								doSyncRequest(true);
							}else{
								// 请求qpwdauth，获取q token
								requestCloudAuth();
							}
							return;
						}
					} else {
						// A code handleErrorCode does not take, or a stat other than "0" or "1",
						// falls through to error 0 below. For type 2 the raw response is also
						// logged as a stats event.
						if (handleErrorCode(code))
							return;
						else if(type == 2){
							TBS.Ext.commitEvent(24207, 0, response, "0");
						}
					}
				}
			} catch (JSONException e) {
				
			}
		}
		// JSON parse failures also land here.
		onError(0, "");
	}
	
	/**
	 * Returns true when a follow-up action or a final callback has taken the code. 51001 and 51003
	 * refresh the token while retryCount stays below 3: starting from 0, the first two such codes
	 * retry and the third returns false. 51002 runs q-token auth, 51004 repeats QStat
	 * synchronously, and 51000 ends with onSuccess(null, null).
	 */
	private boolean handleErrorCode(int code) {
		if (code == 51001 || code == 51003) {
			++retryCount;
			if (retryCount < 3) {
				requestToken();
			} else {
				return false;
			}
		} else if (code == 51002) {
			requestCloudAuth();
		} else if(code == 51004){
			requestQStat(true);
		} else if(code == 51000){
			if(!cancelled){
				handler.removeCallbacks(timeoutTask);
				if(callback!=null)
					callback.onSuccess(null, null);
			}
		} else
			return false;
		return true;
	}
	
	/**
	 * SyncRetryCallback's name for handleErrorCode: true when the code started a retry.
	 */
	boolean retryLogic(int code) {
		return handleErrorCode(code);
	}

	private void requestCloudAuth() {
		if(cancelled)
			return;
		// On success the whole refresh path restarts synchronously, now with a q token stored;
		// errors go to this task's onError.
		CloudQPwdAuthTask cloudQPwdAuthTask = new CloudQPwdAuthTask(imChannel, type, new IWxCallback.Stub() {
			
			@Override
			public void onSuccess(Object... arg0) {
				if(cancelled)
					return ;
				refresh(true);
			}
			
			@Override
			public void onProgress(int arg0) {
				
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				BaseSyncTask.this.onError(arg0, arg1);
			}
			
		}, "");
		cloudQPwdAuthTask.onTokenResult(isCloudEnabled());
		cloudQPwdAuthTask.request();
	}
	
	@Override
	public void onSuccess(Object... results) {
		// Handles replies to the data request with the same shape rule as callback2. There is no
		// cancelled check here because handleSyncResponse checks before delivering.
		if(results!=null && results.length==1){
			String msgs = (String) results[0];
	        WxLog.v("hlk", "获取漫游消息成功，msgs = " + msgs);
	        if (msgs != null) {
	        	handleSyncResponse(msgs.getBytes());
	            return;
	        }
	        WxLog.d(TAG, msgs);
		}
		onError(11, "");
	}
	
	protected void handleSyncResponse(byte[] result) {
		if(result!=null){
			String response = null;
			try {
				// Decrypted on both channels, unlike the QStat reply.
				response = decryptResponse(result);
				if (timer != null) {
					timer.logElapsed();
				} else
					WxLog.e(TAG, "mpref is null");
				WxLog.d(TAG, "lin.qz BinaryLogResponse " + response);
				JSONObject jsonObject = new JSONObject(response);
				if (jsonObject != null) {
					int code = jsonObject.getInt(CloudConfig.getResultKey(isCloudEnabled()));
					if (code == 0) {
						JSONObject output = jsonObject.getJSONObject("result");
						if (output != null) {
							String nextKey = null;
							// nextKey is optional and stays null when absent; it is passed to the
							// callback along with the messages.
							if (output.has("nextKey"))
								nextKey = output.getString("nextKey");
							List<ChannelMessage> messages = parseMessages(output);
							if(cancelled)
								return;
							handler.removeCallbacks(timeoutTask);
							if(callback!=null)
								callback.onSuccess(messages, nextKey);	
							return;
						}
					} else {
						if (handleErrorCode(code))
							return;
						else if(code == 50006 || code == 51005){
							// 50006 and 51005 get one QStat retry per task, which refreshes btime
							// and restarts the sync.
							if(!retried){
								retried = true;
								requestQStat(true);
								return;
							} else{
								onError(6, "");
								return;
							}
						} else if(type == 2){
							TBS.Ext.commitEvent(24207, 0, response, "0");
						}
					}
				}
			} catch (JSONException e) {
				WxLog.e("WxException", e.getMessage(), e);
				if (!TextUtils.isEmpty(response) && type == 2) {
					TBS.Ext.commitEvent(24207, 0, response, "0");
				}
			} catch (Exception e) {
				WxLog.e("WxException", e.getMessage(), e);
				if (!TextUtils.isEmpty(response) && type == 2) {
					TBS.Ext.commitEvent(24207, 0, response, "0");
				}
			}
		}
		// Reached for a null body, an unhandled code or any exception.
		onError(254, "");
	}
	
	/**
	 * Returns true while there is still a range to fetch. lastSyncTime is first raised to the
	 * stored QStat btime if that is larger, and false is returned once it reaches endTime;
	 * otherwise hasPendingSync decides. Callers turn false into error 6.
	 */
	protected boolean isTokenExpired() throws RemoteException {
		if (account.getCloudGetQStatBTime() > 0) {
			if (account.getCloudGetQStatBTime() > lastSyncTime) {
				lastSyncTime = account.getCloudGetQStatBTime();
			}

			if (lastSyncTime >= endTime) {
				return false;
			}
		}
		return hasPendingSync();
	}
	
	/**
	 * Clamps the start to no earlier than 30 days (2592000000 ms) before server time, then reports
	 * whether it is still before endTime. Example: server time 1,700,000,000,000 ms and
	 * lastSyncTime 1,600,000,000 s put the timeline above 1,600,000,000,000, so lastSyncTime
	 * becomes 1,697,408,000.
	 */
	protected boolean hasPendingSync() {
		long timeline = (imChannel.getServerTime() - 2592000000l);
		if (timeline > lastSyncTime * 1000) {
			lastSyncTime = (imChannel.getServerTime() / 1000) - 2592000;
		}

		if (lastSyncTime >= endTime)
			return false;
		else
			return true;
	}
	
	/**
	 * Turns the result object of a successful data reply into messages.
	 */
	protected abstract List<ChannelMessage> parseMessages(JSONObject output);

	protected abstract void doSyncRequest(boolean sync);

	protected abstract void doFastSyncRequest(boolean sync);
}
