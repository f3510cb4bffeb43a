/*
 * Wraps an IWxCallback for a JSON response that carries a code. With code 200 the data node is
 * passed on as a string, other codes become errors with the server's msg, and unreadable responses
 * become error 11. Error 13 is never forwarded.
 */
package com.alibaba.mobileim.channel.profile;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSubMsgCallback implements IWxCallback {

	private static final String TAG = AccountSubMsgCallback.class.getSimpleName();

	private IWxCallback callback;

	public AccountSubMsgCallback(IWxCallback callback) {
		this.callback = callback;
	}

	/**
	 * 调用成功，回调data节点的内容. 解析失败时返回错误码11
	 * 
	 * @param result
	 *            调用成功的数据结果
	 */
	@Override
	public void onSuccess(Object... result) {
		if (result == null || result.length != 1) {
			this.onError(11, "");
			return;
		}
		String json = (String) result[0];
		if (null != json) {
			WxLog.d(TAG, "AccountSubMsgJsonInterpret:" + json);
			try {
				JSONObject jo = new JSONObject(json);
				int code = jo.getInt("code");
				if (code == 200) {
                    Object o = jo.get("data");
                    if (null != callback) {
                        // toString gives JSON text for an object or array and the plain value for
                        // a scalar.
                        callback.onSuccess(o.toString());
                    }
				} else {
					// A missing msg throws here and is reported as error 11 with the exception
					// text instead of the server code.
					this.onError(code, jo.getString("msg"));
				}
			} catch (JSONException e) {
				this.onError(11, e.toString());
			}
		} else {
			this.onError(11, "");
		}
	}

	/**
	 * 调用失败，错误码13不回调
	 * 
	 * @param errCode
	 *            错误码
	 * @param description
	 *            错误信息
	 */
	@Override
	public void onError(int errCode, String description) {
		if (errCode == 13) {
			return;
		}
		if (null != callback) {
			callback.onError(errCode, description);
		}
	}

	@Override
	public void onProgress(int progress) {
	}

}
