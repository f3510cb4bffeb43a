package com.alibaba.mobileim.channel.http;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * An API call carrying the session's web token: when the server answers that the token is no
 * longer valid (code 401), it is fetched anew and the call made once more.
 */
public class UserListRequest implements IWxCallback {
	static final int TOKEN_INVALID = 401;
	private final ChannelSession account;
	private final String url;
	private final Map<String, String> params;
	private final IWxCallback callback;
	private boolean retried;

	public UserListRequest(ChannelSession account, String url, Map<String, String> params, IWxCallback callback) {
		this.account = account;
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Object... result) {
		String json = (String) result[0];
		// retried allows one token refresh per request. A second 401 after the retry goes to the
		// caller as an ordinary success reply.
		if (!retried && code(json) == TOKEN_INVALID) {
			retried = true;
			WebTokenProvider.getInstance().invalidate(account);
			// The fresh token replaces the old one in the map given to the constructor, and the
			// same request is sent again with this object as its callback.
			params.put("wx_web_token", WebTokenProvider.getInstance().getWebToken(account));
			HttpChannel.getInstance().syncPostRequest(url, params, null, this);
			return;
		}
		callback.onSuccess(json);
	}

	/**
	 * Text that is not JSON, or has no code, reads as 0 and so is never taken for a refused token.
	 */
	private static int code(String json) {
		try {
			return new JSONObject(json).optInt("code");
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void onError(int code, String info) {
		callback.onError(code, info);
	}

	@Override
	public void onProgress(int progress) {
		callback.onProgress(progress);
	}
}
