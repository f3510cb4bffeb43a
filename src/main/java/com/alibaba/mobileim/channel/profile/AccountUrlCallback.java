/*
 * Extracts data.url from a successful JSON response and passes only that string to the wrapped
 * callback.
 */
package com.alibaba.mobileim.channel.profile;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包装IWxCallback，获取返回数据中的url
 */
public class AccountUrlCallback implements IWxCallback {

	private IWxCallback callback;

	public AccountUrlCallback(IWxCallback callback) {
		this.callback = callback;
	}

	/**
	 * 解析返回的URL
	 */
	@Override
	public void onSuccess(Object... result) {
		// A wrong result count gives error 11, while a JSON problem or an empty url gives 254.
		if (result == null || result.length != 1) {
			this.onError(11, "");
			return;
		}
		String json = (String) result[0];
		try {
			JSONObject j = new JSONObject(json);
			JSONObject d = j.getJSONObject("data");
			String url = d.getString("url");
			// An empty url is reported with the description "url empty"; a missing or malformed
			// field is reported with an empty description.
			if (TextUtils.isEmpty(url)) {
				onError(254, "url empty");
			} else {
				notifySuccess(url);
			}
		} catch (JSONException e) {
			this.onError(254, "");
		}
	}

	private void notifySuccess(String url) {
		if (null != callback) {
			callback.onSuccess(url);
		}
	}

	@Override
	public void onError(int errCode, String description) {
		if (null != callback) {
			callback.onError(errCode, description);
		}
	}

	@Override
	public void onProgress(int process) {
	}
}
