/*
 * Fetches the latest chat message for each given contact from the past 30 days, always over HTTP.
 * refresh builds a one-page, one-item log query from the comma-joined contact ids. handleResponse
 * decrypts the reply, and parseContacts reduces each contact's log list to its last item. The
 * callback gets a map from contact id to that message.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.cloud.request.CloudRequest;
import com.alibaba.mobileim.channel.cloud.itf.RecentChatLogParams;
import com.alibaba.mobileim.channel.cloud.parser.ContactLogParser;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentChatLogRequest extends CloudRequest {
	private static final String TAG3 = RecentChatLogRequest.class
			.getSimpleName();
	private List<String> contactIds;
	private boolean autoMode;
	private String[] ids;
	
	public RecentChatLogRequest(ChannelSession channel,List<String> contactIds,String[] eids,
			boolean autoMode, int type,IWxCallback callback){
		super(channel,type,callback);
		this.autoMode = autoMode;
		this.contactIds = contactIds;
		ids = eids;
	}
	@Override
	protected void refresh(boolean isSync) {
		StringBuilder cntIdsSb = new StringBuilder();
		// contactIds must not be null, because the loop reads it directly.
		for (String contactId : contactIds) {
			cntIdsSb.append(AccountUtils.hupanIdToTbId(contactId)).append(",");
		}
		// Only a non-empty builder has a trailing comma to remove, so an empty list sends an empty
		// string.
		if (cntIdsSb.length() > 0) {
			cntIdsSb.replace(cntIdsSb.length() - 1, cntIdsSb.length(), "");
		}
		String messageId = getTbId();
		String ver = "";
		if (ids != null) {
			ver = TextUtils.join(",", ids);
		}
		// One seconds value is reused for the token, the request time and the end of the window,
		// so all three agree.
		long time = imChannel.getServerTime() / 1000;
		RecentChatLogParams rclreq = new RecentChatLogParams();
		try {
			rclreq.setToken(account.getCloudToken(), time, messageId);
			rclreq.setUniqKey(account.getCloudUniqKey());
		} catch (RemoteException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		rclreq.setTime(time);
		rclreq.setMessageId(messageId);
		// Page 1 with count 1 asks the server for the latest entry only.
		rclreq.setPage(1);
		rclreq.setIds(ver);
		rclreq.setCount(1);
		rclreq.setEndTime((time));
		//最多拉取30天记录
		rclreq.setStartTime((time - 2592000));
		rclreq.setContactIds(cntIdsSb.toString());
		// The trigger is only set in auto mode. Manual mode sends no trigger.
		if(autoMode)
			rclreq.setTrigger("auto");
		if (!isSync) {
			HttpChannel.getInstance().asyncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/chat/log/rcntlog",
					rclreq.toHttpParams(), this);
		} else {
			byte[] bytes = HttpChannel.getInstance().syncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/chat/log/rcntlog",
					rclreq.toHttpParams());
			handleResponse(bytes);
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
		String result = decryptResponse(bytes);
		try {
			JSONObject json = new JSONObject(result);
			int retcode = json.getInt("retCode");
			if (retcode == 0) { // 获取成功
				// A result code of 0 hands the "result" object to parseContacts, and the callback
				// receives the map it returns.
				Map<String, MessageItem> last = parseContacts(json.getJSONObject("result"));
				if (callback != null)
					callback.onSuccess(last);
				return;
			} else {
				WxLog.d(TAG3, result);
			}
		} catch (JSONException e) {
			WxLog.w(TAG3, e);
			WxLog.e("WxException", e.getMessage(), e);
		}
		// A non-zero code or a JSON error both end in error 254.
		onError(254, "");
	}
	/**
	 * Returns an empty map when "actor" is missing or empty. The actor only gates parsing here;
	 * the parser itself is given the login id.
	 */
	private Map<String, MessageItem> parseContacts(JSONObject result) {
		Map<String, MessageItem> msgList = new HashMap<String, MessageItem>();
		String actor = "";
		try {
			actor = result.getString("actor");
		} catch (JSONException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		if (TextUtils.isEmpty(actor)) {
			return msgList;
		}
		Map<String, List<MessageItem>> msgs=ContactLogParser.parseMap(result, imChannel.getLoginId());
		for (Map.Entry<String, List<MessageItem>> entry : msgs.entrySet()){
			String cntId = entry.getKey();
			// Keys are converted to the same id form used elsewhere before being stored.
			if (AccountUtils.isCnTaobaoUserId(cntId)) {
				cntId = AccountUtils.tbIdToHupanId(cntId);
			}
			List<MessageItem> logs = entry.getValue();
			if (logs != null && logs.size() > 0) {
				// Only the last entry of each non-empty list is kept.
				msgList.put(cntId, logs.get(logs.size() - 1));
			}
		}
		return msgList;
	}
	@Override
	protected int getRequestType() {
		// This always throws instead of returning a code. refresh here only uses HTTP and never
		// calls postRequest.
		throw new WXRuntimeException("just for debug");
	}

}
