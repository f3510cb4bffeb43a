/*
 * Sends a request that removes one or more contacts from the server's recent contact list and
 * reports the outcome through the callback. refresh fills the params with a message id, the server
 * time, the unique key and a token. It then posts over TCP when cloud is enabled, or else over
 * HTTP. Async HTTP replies come back through onSuccess, while sync replies go straight to
 * handleResponse. handleResponse decrypts the reply and reads its result code. A token-expiry code
 * calls requestToken, up to two times, before the request fails.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.request.CloudConfig;
import com.alibaba.mobileim.channel.cloud.request.CloudRequest;
import com.alibaba.mobileim.channel.cloud.itf.DeleteContactParams;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.taobao.statistic.TBS;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteContactRequest extends CloudRequest {
	private List<String> contactIds;
	public DeleteContactRequest(ChannelSession channel,List<String> ids,int type,
			IWxCallback callback){
		super(channel,type,callback);
		contactIds = ids;
	}
	@Override
	protected void refresh(boolean isSync) {
		DeleteContactParams delreq = new DeleteContactParams();
		// The same messageId goes into the params and into the token, which ties the token to this
		// request.
		String messageId = getTbId();
		delreq.setMessageId(messageId);
		// Dividing by 1000 scales the server time down, so 12345678 becomes 12345.
		delreq.setTime(imChannel.getServerTime()/1000);
		try {
			delreq.setUniqKey(account.getCloudUniqKey());
			delreq.setToken(account.getCloudToken(), imChannel.getServerTime()/1000, messageId);
		} catch (RemoteException e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		// An empty or null list returns before anything is sent, so the callback is never called
		// in this case.
		if(contactIds == null || contactIds.size() <= 0){
			return;
		}
		StringBuilder ids  = new StringBuilder();
		JSONArray array = new JSONArray();
		for (String id : contactIds) {
			// Each id is converted and then both comma-joined and added to the array, so ["a","b"]
			// gives the string "a,b" and a two-element array, each element converted.
			String tid = AccountUtils.hupanIdToTbId(id);
			ids.append(tid);
			ids.append(",");
			array.add(tid);
		}
		// The list is non-empty here, so there is always one trailing comma to drop.
		ids.deleteCharAt(ids.length() - 1);
		delreq.setContactIds(ids.toString());
		delreq.setContactIdArray(array);
		if (isCloudEnabled()) {
			postRequest(delreq.toTcpRequest());
		} else {
			if (!isSync) {
				HttpChannel.getInstance().asyncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/contact/delrcnt",
						delreq.toHttpParams(), this);
			} else {
				byte[] bytes = HttpChannel.getInstance().syncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/contact/delrcnt",
						delreq.toHttpParams());
				handleResponse(bytes);
			}
		}
	}
	@Override
	public void onSuccess(Object... objects) {
		// A reply must be exactly one non-null String. Anything else reports error 11 straight to
		// the callback rather than through onError.
		if (objects != null && objects.length == 1 && objects[0] != null) {
			String resBody = (String) objects[0];
			handleResponse(resBody.getBytes());
		} else {
			if (callback != null)
				callback.onError(11, "");
		}
	}
	protected void handleResponse(byte[] bytes) {
		String result = decryptResponse(bytes);
		try {
			if (IMChannel.DEBUG) {
				WxLog.d(TAG, "DelLatestContactCallback:" + result);
			}
			JSONObject json = new JSONObject(result);
			// The key that holds the result code depends on the transport, so CloudConfig is asked
			// for the key that matches isCloudEnabled.
			int retcode = json.getInt(CloudConfig.getResultKey(isCloudEnabled()));
			if (retcode == 0) {
				if (callback != null)
					callback.onSuccess();
				return;
			} else if (retcode == 51001 || retcode == 51003) {
				retryCount++;
				if (retryCount < 3) {
					requestToken();
					return;
				}
				if (type == 2) {
					TBS.Ext.commitEvent(24207, Integer.valueOf(0), result, "0");
				}
			} else if (type == 2) {
				TBS.Ext.commitEvent(24207, Integer.valueOf(0), result, "0");
			}
		} catch (JSONException je) {
			// The stat event is only sent when there is reply text to attach.
			if (!TextUtils.isEmpty(result) && type == 2) {
				TBS.Ext.commitEvent(24207, Integer.valueOf(0), result, "0");
			}
			WxLog.e("WxException", je.getMessage(), je);
		}
		// Every path other than success and token retry ends here with error 254.
		onError(254, "");
	}

	@Override
	protected int getRequestType() {
		return 4102;
	}

}
