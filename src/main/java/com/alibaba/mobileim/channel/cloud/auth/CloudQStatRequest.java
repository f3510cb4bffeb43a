/*
 * Sends the desired state of the account's roaming switch and reports the state the server
 * confirms. refresh builds QStatRequestParams from the account's id, the server time in seconds,
 * the cloud token, the unique key and the state held in open. It then either posts the signed
 * params through the base class or posts the body to the setQStat endpoint over HttpChannel,
 * synchronously or with this object as callback. Responses end in handleQStatResponse, which
 * stores the confirmed state and btime on the account, reports a Boolean to callback, renews the
 * token on codes 51001 or 51003, or reports error 254.
 */
package com.alibaba.mobileim.channel.cloud.auth;

import android.os.RemoteException;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.cloud.request.CloudRequest;
import com.alibaba.mobileim.channel.cloud.request.CloudConfig;
import com.alibaba.mobileim.channel.cloud.itf.QStatRequestParams;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.taobao.statistic.TBS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置漫游开关状态的请求
 */
public class CloudQStatRequest extends CloudRequest {

	/**是否开启漫游*/
	private boolean open;
	
	
	/**
	 * open is kept for the life of the request, so every refresh sends the same state.
	 */
	public CloudQStatRequest(ChannelSession account, int requestType, boolean open, IWxCallback callback) {
		super(account, requestType, callback);
		this.open = open;
	}

	@Override
	public void onSuccess(Object... args) {
		// Reached when the asynchronous post completes. Only a single non-null String counts as a
		// response; anything else reports error 11.
		if (args != null && args.length == 1) {
			String response = (String) args[0];
			WxLog.v("imdev", "获取漫游状态成功, msg = " + response);
			if (response != null) {
				handleQStatResponse(response.getBytes());
			} else {
				onError(11, "");
			}
		} else {
			onError(11, "");
		}
	}

	@Override
	protected void refresh(boolean isSyncRequest) {
		
		String tbId = getTbId();
		// Server time in milliseconds is cut to whole seconds, so 5,250 becomes 5. The same value
		// goes into the time field and into setAuth, so the two agree.
		long time = imChannel.getServerTime()/1000;
		QStatRequestParams params = new QStatRequestParams();
		params.setTbId(tbId);
		params.setTime(time);
		try {
			params.setAuth(account.getCloudToken(), time, tbId);
			params.setUniqKey(account.getCloudUniqKey());
		} catch (RemoteException e1) {
			// If the account cannot supply its token or unique key, the failure is only logged and
			// the request is still sent.
			WxLog.e("WxException",  e1.getMessage(), e1);
		}
		
		//开启漫游
		if(open){
			params.setStat(1);
		}else{
			//关闭漫游
			params.setStat(0);
		}
		
		if (isCloudEnabled()) {
			postRequest(params.getSignedParams());
		} else {
			if (isSyncRequest) {
				byte[] resp = HttpChannel.getInstance().syncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/auth/chat/setQStat", params.getPostBody());
				handleQStatResponse(resp);
			} else {
				HttpChannel.getInstance().asyncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/auth/chat/setQStat", params.getPostBody(), this);
			}
		}
	}
	
	/**
	 * A null decrypted body, a JSON error, a non-zero code or a missing stat all end in error 254.
	 * The key for the result code depends on isCloudEnabled.
	 */
	private void handleQStatResponse(byte[] data) {
		String resp = decryptResponse(data);
		if (resp != null) {
			try {
				JSONObject jRes = new JSONObject(resp);
				if (jRes != null) {
					int resultCode = jRes.getInt(CloudConfig.getResultKey(isCloudEnabled()));
					if (resultCode == 0) {
						JSONObject result = jRes.getJSONObject("result");
						String stat = result.getString("stat");
						long btime = result.getLong("btime");
						if (stat != null) {
						    try {
						        //漫游开关状态为开
		                        if(stat.equals("1")){
		                        	account.setCloudIsOpened(true);
		                        }else{
		                        	account.setCloudIsOpened(false);
		                        }
		                        
		                        account.setCloudGetQStatBTime(btime);
		                        
                            } catch (RemoteException e) {
                                WxLog.e("WxException",  e.getMessage(), e);
                            }
							
							if (callback != null) {
								callback.onSuccess(stat.equals("1"));
							}
							return;
						}
					} else {
						// Codes 51001 and 51003 trigger requestToken while the incremented
						// retryCount stays below 3. Starting from 0 that allows two renewals, and
						// the third such response falls through to error 254.
						if (resultCode == 51001 || resultCode == 51003) {
							++retryCount;
							if (retryCount < 3) {
								requestToken();
								return;
							}
						}
						
						// For request type 2, the raw response is recorded as a statistics event
						// before the error is reported.
						if (type == 2) {
							TBS.Ext.commitEvent(24207, 0, "" + resp, "0");
						}
					}
				}
			} catch (JSONException e) {
				WxLog.e("WxException",  e.getMessage(), e);
			}
		}
		onError(254, "");
	}

	@Override
	protected int getRequestType() {
		return 8193;
	}
}
