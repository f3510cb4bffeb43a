/*
 * Authenticates a password against the cloud auth service and stores the returned token on the
 * account. refresh builds the signed parameters and sends them either through the base request's
 * postRequest or over HTTP to the authQPwd path, synchronously or asynchronously. HTTP replies
 * reach handleAuthResponse, directly or through onSuccess, and it reports the outcome to the
 * callback.
 */
package com.alibaba.mobileim.channel.cloud.auth;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.cloud.request.CloudConfig;
import com.alibaba.mobileim.channel.cloud.request.CloudRequest;
import com.alibaba.mobileim.channel.cloud.itf.CloudAuthParams;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.taobao.statistic.TBS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二次提问选择认证任务
 */
public class CloudQPwdAuthTask extends CloudRequest
{

	private String password;

	/**
	 * type is passed on to the base request; handleAuthResponse reads it and sends a statistics
	 * event only when it is 2.
	 */
	public CloudQPwdAuthTask(ChannelSession channelSession, int type, IWxCallback callback, String password)
	{
		super(channelSession, type, callback);
		this.password = password;
	}

	@Override
	public void onSuccess(Object... arg0)
	{
		// The asynchronous HTTP path is expected to deliver exactly one String; any other shape,
		// or a null string, is reported through onError with code 11.
		if (arg0 != null && arg0.length == 1)
		{
			String result = (String) arg0[0];
			if (result != null)
			{
				handleAuthResponse(result.getBytes());
				return;
			}
		}
		onError(11, "");
	}

	@Override
	protected void refresh(boolean b)
	{
		CloudAuthParams params = new CloudAuthParams();
		String tbId = getTbId();
		// Server time divided by 1000 gives seconds, and the same value feeds the timestamp, the
		// password and the token so all three agree.
		long now = imChannel.getServerTime() / 1000;
		// 密码非空检查
		password = TextUtils.isEmpty(password) ? "" : password;
		// 应用渠道号
		String appKey = null;
		try
		{
			appKey = account.getCloudUniqKey();
		}
		catch (RemoteException e)
		{
			WxLog.e("WxException", e.getMessage(), e);
		}
		// A missing key, or a failed lookup, falls back to the literal uniqkey, so this parameter
		// is never empty.
		appKey = TextUtils.isEmpty(appKey) ? "uniqkey" : appKey;

		params.setTbId(tbId);// 淘宝ID
		params.setTimestamp(now);// 时间戳
		params.setPassword(now, tbId, password);// 登陆口令
		params.setUniqKey(appKey);// 应用渠道号
		try
		{
			params.setToken(account.getCloudToken(), now, tbId);// token
		}
		catch (RemoteException e)
		{
			WxLog.e("WxException", e.getMessage(), e);
		}
		// When cloud is enabled the request goes through postRequest, and its reply is not handled
		// in this method.
		if (isCloudEnabled())
		{
			postRequest(params.toCloudParams());
		}
		else
		{
			byte[] response = null;
			// With b true the reply is handled on this thread before refresh returns; with b false
			// this object is the async callback and the reply arrives in onSuccess.
			if (b)
			{
				response = HttpChannel.getInstance().syncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/auth/chat/authQPwd", params.toHttpParams());
				handleAuthResponse(response);
			}
			else
			{
				HttpChannel.getInstance().asyncPostRequest(HttpChannel.getCloudBaseUrl() + "imcloud/auth/chat/authQPwd", params.toHttpParams(), this);
			}
		}
	}

	private void handleAuthResponse(byte[] response)
	{
		String result = decryptResponse(response);

		if (result != null)
		{
			try
			{
				JSONObject json = new JSONObject(result);
				if (json != null)
				{
					// The key holding the result code differs between cloud and HTTP replies, so
					// it comes from CloudConfig with the same cloud flag used to send the request.
					int ret = json.getInt(CloudConfig.getResultKey(isCloudEnabled()));
					// 认证成功
					if (ret == 0)
					{
						String token = json.getJSONObject("result").getString("token");
						// A zero result with an empty token is not treated as success: it falls
						// through to onError with code 254.
						if (!TextUtils.isEmpty(token))
						{
							try
							{
								account.setCloudQToken(token);
							}
							catch (RemoteException e)
							{
								WxLog.e("WxException", e.getMessage(), e);
							}
							if (callback != null)
								callback.onSuccess();
							return;
						}
					}
					else
					{
						if (callback != null)
						{
							// Result 51004 goes to the callback as error 4 and every other nonzero
							// result as error 5; both paths return before onError 254.
							if (51004 == ret)
							{
								callback.onError(4, "");
							}
							else
							{
								callback.onError(5, "");
							}
						}
						if (type == 2)
						{
							TBS.Ext.commitEvent(24207, 0, result, "0");
						}
						return;
					}
				}
			}
			catch (JSONException e)
			{
				WxLog.e("WxException", e.getMessage(), e);
			}
		}
		// Reached when decryption gives null, the JSON cannot be parsed or lacks a key, or the
		// token is empty.
		onError(254, "");
	}

	@Override
	protected int getRequestType()
	{
		return 8195;
	}
}
