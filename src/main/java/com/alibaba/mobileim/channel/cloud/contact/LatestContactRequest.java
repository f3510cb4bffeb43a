/*
 * Fetches the recent contacts list and, when TCP is used, the last message for each contact.
 * refresh builds the params, starts a CloudTimer and sends the request over TCP or HTTP.
 * handleResponse first adds the elapsed time to static totals shared by all instances. It then
 * parses either a plain TCP reply keyed by "code" or a decrypted HTTP reply keyed by "retCode".
 * Only the HTTP reply retries on token expiry.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.request.CloudRequest;
import com.alibaba.mobileim.channel.cloud.request.CloudTimer;
import com.alibaba.mobileim.channel.cloud.itf.LatestContactParams;
import com.alibaba.mobileim.channel.cloud.parser.ContactLogParser;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.StatUtil;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestContactRequest extends CloudRequest {
	private static final String TAG2 = LatestContactRequest.class
			.getSimpleName();
	/**
	 * Passed to the server as the requested number of contacts.
	 */
	private int count;
	private boolean autoTrigger;
	private long timestamp;
	private String[] ids;
	/**
	 * These are static, so they accumulate across every instance and feed the average cost logged
	 * in isTokenExpired.
	 */
	private static long totalCost;
	private static long requestCount;
	
	public LatestContactRequest( ChannelSession channel,int count,boolean isAutoTrigger,long timestamp,int type,String[] ids,
			IWxCallback callback) {
		super(channel,type,callback);
		this.count = count;
		this.autoTrigger = isAutoTrigger;
		this.timestamp = timestamp;
		this.ids = ids;
	}
	@Override
	protected void refresh(boolean isSync) {
		LatestContactParams latestContact = new LatestContactParams();
		String messageId = getTbId();
		// ids ["1","2"] gives "1,2". Null ids leave an empty string.
		String idsStr = "";
		if (ids != null) {
			idsStr = TextUtils.join(",", ids);
		}
		try {
			latestContact.setToken(account.getCloudToken(), imChannel.getServerTime()/1000, messageId);
			latestContact.setUniqKey(account.getCloudUniqKey());
		} catch (RemoteException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		latestContact.setMessageId(messageId);
		latestContact.setTime(imChannel.getServerTime() / 1000);
		latestContact.setIds(idsStr);
		latestContact.setCount(this.count);
		// The trigger is sent as a number over TCP (1 auto, 0 manual) and as the text "auto" or
		// "manual" over HTTP.
		if (autoTrigger) {
			if (isCloudEnabled()) {
				latestContact.setAutoTrigger(1);
			} else {
				latestContact.setTrigger("auto");
			}
		} else {
			if (isCloudEnabled()) {
				latestContact.setAutoTrigger(0);
			} else {
				latestContact.setTrigger("manual");
			}
		}
		latestContact.setTimestamp(timestamp);
		StatUtil.commitEvent(24215, "最近联系人", "startRequestLatestContact");
		// The timer must exist before any reply arrives, because handleResponse reads it in
		// isTokenExpired.
		timer = new CloudTimer("getLatestContact",isCloudEnabled());
		timer.start();
		if (isCloudEnabled()) {
			postRequest(latestContact.toTcpRequest());
		} else {
			if (!isSync) {
				 HttpChannel.getInstance().asyncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/contact/recent",
						 		latestContact.toHttpParams(), this);
			} else {
				byte[] bytes = HttpChannel.getInstance().syncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/contact/recent",
						latestContact.toHttpParams());
				handleResponse(bytes);
			}
		}
	}
	@Override
	public void onSuccess(Object... objects) {
		 if(objects != null && objects.length == 1 && objects[0] != null){
	         String resBody = (String) objects[0];
	         handleResponse(resBody.getBytes());
	     }else{
	    	 onError(11,"");
	     }
	}
	private void handleResponse(byte[] bytes) {
		// Despite its name, this call only records the request's cost; it checks no token.
		isTokenExpired();
		if (isCloudEnabled()) {
			parseV2Response(bytes);
		} else {
			parseV1Response(bytes);
		}
	}
	private void parseV2Response(byte[] bytes) {
		try {
			// TCP replies are not decrypted and are read as plain text in the default charset.
			String result = new String(bytes);
			if (IMChannel.DEBUG) {
				WxLog.d(TAG2, "LatestContactCallback:" + result);
			}
			JSONObject json = new JSONObject(result);
			int retcode = json.getInt("code");
			if (retcode == 0) {
				List<RecentContact> contacts = new ArrayList<RecentContact>();
				JSONObject resultJson = json.getJSONObject("result");
				JSONArray cnts = resultJson.getJSONArray("cnts");
				// The timestamp stays 0 when the reply has no "timestamp" field.
				long timestamp = 0l;
				if(resultJson.has("timestamp")){
					timestamp = resultJson.getLong("timestamp");
				}
				// The actor is converted like the contact ids, because the log parser needs both
				// in the same form.
				String actor = resultJson.getString("actor");
				if (AccountUtils.isCnTaobaoUserId(actor)) {
					actor = AccountUtils.tbIdToHupanId(actor);
				}
				/*
				 * support get the last msg of each recent contact
				 */
				Map<String, MessageItem> lastMsgs = new HashMap<String, MessageItem>();
				if (cnts != null) {
					int size = cnts.length();
					for (int index = 0; index < size; ++index) {
						JSONObject contactJson = cnts.optJSONObject(index);
						// A missing "time" or "uid" field throws, and the catch below turns that
						// into onError(254), dropping the whole list.
						long cntRecv = contactJson.getLong("time");
						String cntId = contactJson.getString("uid");
						if (AccountUtils.isCnTaobaoUserId(cntId)) {
							cntId = AccountUtils.tbIdToHupanId(cntId);
						}
						RecentContact recentContact = new RecentContact();
						recentContact.setTime(cntRecv);
						recentContact.setUserId(cntId);
						contacts.add(recentContact);
						List<MessageItem> logs = ContactLogParser.parseLatest(contactJson, actor, cntId);
						// Only the final parsed log is kept as the contact's last message.
						// Contacts with no logs get no map entry.
						if (!logs.isEmpty()) {
							lastMsgs.put(cntId, logs.get(logs.size() - 1));
						}
					}
				}
				if (callback != null)
					callback.onSuccess(contacts, timestamp, lastMsgs);
				StatUtil.commitEvent(24215, "最近联系人", "onSuccess");
			} else {
				WxLog.d(TAG2, "LatestContactCallback retcoparseHttpResult retcode=" + retcode);
				onError(254, "");
			}
		} catch (Exception e) {
			WxLog.w(TAG2, e);
			e.printStackTrace();
			onError(254, "");
		}
	}
	private void parseV1Response(byte[] bytes) {
		try {
			String result = decryptResponse(bytes);
			if (IMChannel.DEBUG) {
				WxLog.d(TAG2, "LatestContactCallback:" + result);
			}
			JSONObject json = new JSONObject(result);
			int retcode = json.getInt("retCode");
			if (retcode == 0) {
				List<RecentContact> contacts = new ArrayList<RecentContact>();
				JSONObject resultJson = json.getJSONObject("result");
				JSONArray cnts = resultJson.getJSONArray("cnts");
				long timestamp = 0l;
				if(resultJson.has("timestamp")){
					timestamp = resultJson.getLong("timestamp");
				}
				if (cnts != null) {
					int size = cnts.length();
					for (int index = 0; index < size; ++index) {
						JSONObject contactJson = cnts.optJSONObject(index);
						// Entries that are null or have no "cntId" are skipped silently.
						if(contactJson != null){
							if(contactJson.has("cntId")){
								String cntId = contactJson.getString("cntId");
								long cntSnd = 0;
								if(contactJson.has("cntSnd"))cntSnd = contactJson.getLong("cntSnd");
								// The contact's time is the later of send and receive. With snd
								// 200 and rcv 150 it is 200; with no rcv it falls back to snd, and
								// with neither it is 0.
								long cntRecv = cntSnd;
								if(contactJson.has("cntRcv"))cntRecv = contactJson.getLong("cntRcv");
								if(cntRecv < cntSnd){
									cntRecv = cntSnd;
								}
								if (AccountUtils.isCnTaobaoUserId(cntId)) {
									cntId = AccountUtils.tbIdToHupanId(cntId);
								}
								RecentContact recentContact = new RecentContact();
								recentContact.setTime(cntRecv);
								recentContact.setUserId(cntId);
								contacts.add(recentContact);
							}
						}
					}
				}
				if (callback != null)
					callback.onSuccess(contacts, timestamp);
				StatUtil.commitEvent(24215, "最近联系人", "onSuccess");
				return;
			} else if (retcode == 51001 || retcode == 51003) {
				// Token expiry retries twice by way of requestToken. The third time it logs,
				// records the error code and falls through to onError.
				retryCount++;
				if (retryCount < 3) {
					requestToken();
					return;
				} else {
					WxLog.e(TAG2, "循环次数过多");
					StatUtil.commitEvent(24215, "最近联系人", "onError=" + retcode);
				}
			}
		} catch (JSONException je) {
			WxLog.w(TAG2, je);
			WxLog.e("WxException", je.getMessage(), je);
		}
		// Any non-success code other than a retried token expiry, and any JSON error, ends here.
		onError(254, "");
	}
	
	@Override
	protected int getRequestType() {
		return 4100;
	}
	/**
	 * Adds this request's elapsed time to the shared total and logs the integer average, so a
	 * total of 900 over 4 requests logs 225.
	 */
	private synchronized void isTokenExpired() {
		totalCost += timer.logElapsed();
		requestCount++;
		if (isCloudEnabled()) {
			WxLog.i("CloudPref", "getlatestcontact use tcp avg cost:" + totalCost / requestCount + " count="
					+ requestCount);
		} else {
			WxLog.i("CloudPref", "getlatestcontact use http avg cost:" + totalCost / requestCount + " count="
					+ requestCount);
		}
	}
}
