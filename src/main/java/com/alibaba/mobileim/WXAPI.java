package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXConstant;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.cloud.YWCloudManager;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.gingko.presenter.contact.ContactPresenter;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationPresenter;
import com.alibaba.mobileim.gingko.presenter.conversation.YWConversationManagerImpl;
import com.alibaba.mobileim.gingko.presenter.settings.LoginManager;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;
import com.alibaba.mobileim.login.YWLoginState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the IM screens use of the app's IM account (the one the IM plug-in logs in): its
 * conversations, cloud messages, contacts and login, and the check codes the IM server asks for.
 * Before the account's first login there is no conversation manager (null).
 */
public class WXAPI {
	private static final WXAPI instance = new WXAPI();
	/** The conversation on screen ("" for none). */
	private volatile String topConversationId = "";

	public static WXAPI getInstance() {
		return instance;
	}

	/**
	 * The cast holds because YWSDK always creates its account as a LoginManager. A null presenter
	 * means the account has not logged in yet.
	 */
	private LoginPresenter presenter() {
		return ((LoginManager) YWSDK.getTBUIAPI().getAccount()).getPresenter();
	}

	/**
	 * Each call builds a new wrapper, so callers must not rely on getting the same object twice.
	 */
	public YWConversationManager getConversationManager() {
		LoginPresenter presenter = presenter();
		return presenter == null ? null : new YWConversationManagerImpl(presenter,
				(ConversationPresenter) presenter.getConversationPresenter());
	}

	public YWCloudManager getCloudManager() {
		LoginPresenter presenter = presenter();
		return presenter == null ? null : new YWCloudManager(presenter.getChannel());
	}

	public void setTopConversationId(String conversationId) {
		topConversationId = conversationId;
	}

	/** The logged-in user's id without its site prefix; null before the first login. */
	public String getLoginUserId() {
		LoginPresenter presenter = presenter();
		return presenter == null ? null : presenter.getShortUserId();
	}

	public YWLoginState getLoginState() {
		LoginPresenter presenter = presenter();
		// valueOf goes by constant name, so both login state enums must keep matching names or
		// this throws IllegalArgumentException.
		return presenter == null ? YWLoginState.idle : YWLoginState.valueOf(presenter.getLoginState().name());
	}

	/** True for an account of the shop site's own IM app, not of an OpenIM app like this one. */
	public boolean isWXAccount() {
		// Any app id but OpenIM's counts, including 0 before the channel is prepared.
		return IMChannel.getAppId() != WXConstant.APPID.APPID_OPENIM;
	}

	/** Fetches the profiles of userIds (with their site prefix) into the account's contacts. */
	public void loadContactInfo(List<String> userIds, IWxCallback callback) {
		LoginPresenter presenter = presenter();
		if (presenter == null) {
			// Error 6 with empty info before the first login; callback must not be null.
			callback.onError(6, "");
		} else {
			((ContactPresenter) presenter.getContactPresenter()).loadContacts(userIds, callback);
		}
	}

	/**
	 * A new check code picture of the IM server for sessionId; the callback hears its url, its
	 * id, and the one or two words to tap on it (the second may be null).
	 */
	public void getAuthCaptcha(final String sessionId, final IWxCallback callback) {
		checkCode("captcha?session=" + encode(sessionId), new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				JSONObject reply = (JSONObject) result[0];
				// A reply without "tags" throws NullPointerException here, which checkCode catches
				// and reports as NETWORK_ERROR. A missing second word gives null.
				JSONArray tags = reply.optJSONArray("tags");
				callback.onSuccess(reply.optString("url"), reply.optString("imgid"), tags.optString(0, null),
						tags.optString(1, null));
			}

			@Override
			public void onError(int code, String info) {
				callback.onError(code, info);
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	/**
	 * Sends a tap at (x, y) on the check code picture imgId shown width x height. The callback
	 * hears nothing when the check is passed, the index of the word tapped while words are left, or
	 * error 5 with a new session id when the tap missed.
	 */
	public void authCheckCode(String sessionId, String imgId, int width, int height, float x, float y,
			final IWxCallback callback) {
		// The floats print through String.valueOf, e.g. w=320&h=160&x=12.5&y=40.0.
		checkCode("check?session=" + encode(sessionId) + "&imgid=" + encode(imgId) + "&w=" + width + "&h=" + height
				+ "&x=" + x + "&y=" + y, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				JSONObject reply = (JSONObject) result[0];
				if (reply.has("index")) {
					callback.onSuccess(reply.optInt("index"));
				} else {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String info) {
				callback.onError(code, info);
			}

			@Override
			public void onProgress(int progress) {
			}
		});
	}

	/** A check code request to the IM server; the callback hears its reply, or its code. */
	private void checkCode(final String path, final IWxCallback callback) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				// The body is null when the server is unreachable or answers other than 200. new
				// String then throws NullPointerException, reported below as NETWORK_ERROR.
				byte[] body = HttpChannel.getInstance().syncGetRequest(HttpChannel.getServerUrl() + "/checkcode/"
						+ path, null);
				try {
					JSONObject reply = new JSONObject(new String(body, "UTF-8"));
					// Any code but 0 is an error, and its info is the reply's "session" ("" when
					// absent). For code 5 that is the new session id.
					if (reply.getInt("code") == 0) {
						callback.onSuccess(reply);
					} else {
						callback.onError(reply.getInt("code"), reply.optString("session"));
					}
				} catch (JSONException | UnsupportedEncodingException | NullPointerException e) {
					callback.onError(HttpChannel.NETWORK_ERROR, "");
				}
			}
		});
	}

	/**
	 * String.valueOf turns null into the text "null", so this never throws on null. UTF-8 is
	 * always supported, so the catch does not run.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
