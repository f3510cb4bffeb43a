/*
 * Fetches one-to-one history for many contacts in a single request, with uidTimes giving each uid
 * its own start time. refresh starts a timer and sends the request either as a cloud packet or as
 * an HTTP post carrying token and timestamp. Replies come back through onSuccess or inline, and
 * handleResponse picks the parser that matches the channel. A successful reply is split into
 * per-uid message lists and next keys and delivered with a timestamp and the reply's byte length.
 * A 60-second timeout on the main thread reports error 0 and makes later replies silent; codes
 * 51001 and 51003 request a new token while retryCount stays below 3.
 */
package com.alibaba.mobileim.channel.cloud.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.cloud.request.CloudRequest;
import com.alibaba.mobileim.channel.cloud.request.CloudRequestSender;
import com.alibaba.mobileim.channel.cloud.request.CloudTimer;
import com.alibaba.mobileim.channel.cloud.itf.BatchSyncParam;
import com.alibaba.mobileim.channel.cloud.itf.CloudParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.WxLog;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchP2pSyncTask extends CloudRequest {	
	/**
	 * Set only by the timeout; the response paths check it before calling back.
	 */
	boolean timedOut;
	/**
	 * Maps each uid to its start time and is passed as-is into the request parameter.
	 */
	private Map<String, Long> uidTimes;
	private int count;
	private Handler handler = new Handler(Looper.getMainLooper());		
	
	public BatchP2pSyncTask(ChannelSession imChannel, Map<String, Long> uidTimes, int type, int count,
			IWxCallback callback) {
		super(imChannel, type, callback);
		this.uidTimes = uidTimes;
		timedOut = false;
		this.count = count;
	}
	
	private Runnable timeoutTask = new Runnable() {
		
		@Override
		public void run() {
			timedOut = true;
			if(callback!=null)
				callback.onError(0, "");
		}
	};

	@Override
	public void request() {		
		// Armed before the request so that any reply can cancel it.
		handler.postDelayed(timeoutTask, 60000);
		super.request();
	}
	
	@Override
	public void onSuccess(Object... results) {
		if(timedOut)
			return;
		if(timer!=null)
			timer.logElapsed();
		if(results!=null && results.length==1){
			String msgs = (String) results[0];
			if(msgs!=null){
				handleResponse(msgs.getBytes());
				return;
			}
			WxLog.d(TAG, msgs);
		}
		// A reply other than one non-null string reports error 0.
		onError(0, "");
	}

	@Override
	protected void refresh(boolean sync) {
		if (timedOut)
			return;
		timer = new CloudTimer("syncBatchP2pMessages", isCloudEnabled());
		timer.start();
		// The cloud packet carries no token or timestamp. Only the HTTP branch adds the account
		// token, uniq key and seconds-based timestamp, and a RemoteException there still sends the
		// request without the values that failed to load.
		if(isCloudEnabled()){
			BatchSyncParam request = new BatchSyncParam();
			request.setUid(getTbId());
			request.setCount(count);
			request.setUidTimes(uidTimes);
			CloudRequestSender.send(imChannel, this, getRequestType(), request.toPacket());
		} else {
			BatchSyncParam request = new BatchSyncParam();
			String tbId = getTbId();
			long timestamp = imChannel.getServerTime() / 1000;
			request.setUid(tbId);
			((CloudParam) request).setTimestamp(timestamp);
			request.setCount(count);
			request.setUidTimes(uidTimes);
			try {
				request.setToken(account.getCloudToken(), timestamp, tbId);
				((CloudParam) request).setUniqKey(account.getCloudUniqKey());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if(sync)
				handleResponse(HttpChannel.getInstance().syncPostRequest(HttpChannel.getCloudBaseUrl()+"imcloud/chat/log/batchex", request.toParams()));
			else
				HttpChannel.getInstance().asyncPostRequest(
                    HttpChannel.getCloudBaseUrl() + "imcloud/chat/log/batchex",
					request.toParams(), this);
		}
	}
	
	private void handleJsonResponse(byte[] result) {
		if (timedOut)
			return;
		try {
			// length is the raw reply size before decoding and is passed on to the callback.
			int length = result.length;
			String response = new String(result);
			WxLog.d(TAG, "lin.qz " + response);
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				int code = jsonObject.getInt("code");
				if (code == 0) {
					Map<String, List<ChannelMessage>> messages = new HashMap<String, List<ChannelMessage>>();
					Map<String, String> nextKeys = new HashMap<String, String>();
					JSONObject output = jsonObject
							.getJSONObject("result");
					// The cloud reply has no actor field, so the logged-in id is the local side
					// and the timestamp comes from local server time.
					String me = imChannel.getLoginId();
					JSONArray msgs = output.getJSONArray("items");
					int count = msgs.length();
					for (int i = 0; i < count; ++i) {
						JSONObject md5Row = msgs.optJSONObject(i);
						// A uid repeated in items overwrites its earlier entry in both maps.
						String receiver = md5Row.getString("uid");
						String nextKey = md5Row.getString("next_key");
						messages.put(receiver, CloudMsgParser.parseMessagesFromData(md5Row, me, receiver));
						nextKeys.put(receiver, nextKey);
					}
					if(timedOut)
						return ;
					handler.removeCallbacks(timeoutTask);
					long timestamp = imChannel.getServerTime() / 1000;
					callback.onSuccess(
							timestamp, messages, nextKeys, length);		
				} else {
					// When no retry starts, the error is reported first, and for type 2 the raw
					// response is then logged as a stats event.
					if (shouldRetry(code))
						return;
					else
						notifyError();
					if (type == 2) {
						TBS.Ext.commitEvent(24207, 0, response, "0");
					}
				}
			} 
		} catch (JSONException e) {
			notifyError();
		} catch (Exception e) {
			notifyError();
		}
	}
	
	private void handleRetCodeResponse(byte[] result) {
		if (timedOut)
			return;
		int length = result.length;
		// If decryption yields null, the method returns with no callback, and the pending timeout
		// is left to report.
		String response = decryptResponse(result);
		WxLog.d(TAG, "lin.qz " + response);
		if (response == null)
			return;

		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject != null) {
				// This format uses retCode, msgs, nextKey, actor and a server-supplied timestamp,
				// where the cloud format has code, items and next_key.
				int code = jsonObject.getInt("retCode");
				if (code == 0) {
					Map<String, List<ChannelMessage>> messages = new HashMap<String, List<ChannelMessage>>();
					Map<String, String> nextKeys = new HashMap<String, String>();
					JSONObject output = jsonObject.getJSONObject("result");
					long timestamp = output.getLong("timestamp");
					String me = output.getString("actor");
					JSONArray msgs = output.getJSONArray("msgs");
					int count = msgs.length();
					for (int i = 0; i < count; ++i) {
						JSONObject md5Row = msgs.optJSONObject(i);
						String receiver = md5Row.getString("uid");
						String nextKey = md5Row.getString("nextKey");
						messages.put(receiver, CloudMsgParser.parseMessagesFromData(md5Row, me, receiver));
						nextKeys.put(receiver, nextKey);
					}
					if(timedOut)
						return ;
					handler.removeCallbacks(timeoutTask);
					callback.onSuccess(
							timestamp, messages, nextKeys, length);
				} else {
					if (shouldRetry(code))
						return;
					else
						notifyError();
					if (type == 2) {
						TBS.Ext.commitEvent(24207, 0, response, "0");
					}
				}
			}
		} catch (JSONException e) {
			notifyError();
		} catch (Exception e) {
			notifyError();
		}
	}
	
	private void handleResponse(byte[] result) {
		if(isCloudEnabled()){
			handleJsonResponse(result);
		} else 
			handleRetCodeResponse(result);
	}
	
	private void notifyError() {
		// Cancels the timeout so the caller gets only this error.
		handler.removeCallbacks(timeoutTask);
		callback.onError(0, null);
	}
	
	/**
	 * Only 51001 and 51003 are retried, by requesting a new token while the shared retryCount
	 * stays below 3; every other code counts as a failure.
	 */
	private boolean shouldRetry(int errorCode) {
		if (errorCode == 51001 || errorCode == 51003) {
			++retryCount;
			if (retryCount < 3) {
				requestToken();
				return true;
			} else
				return false;
		} else
			return false;
	}
	
	@Override
	protected int getRequestType() {
		return 4106;
	}
}
