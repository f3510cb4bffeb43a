package com.alibaba.mobileim.channel;

import android.content.Context;
import android.os.SystemClock;

import com.alibaba.mobileim.channel.constant.EnumConstants;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.ILoginListener;
import com.alibaba.mobileim.channel.service.IIChannelCallback;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives what the channel service reports for a session (its login results) and hands it on to
 * the session's listeners, keeping the login's timing for statistics.
 */
public class MessageDispatcher extends IIChannelCallback.Stub {
	private static final String TAG = "MessageDispatcher";
	private final ChannelSession session;
	private final List<ILoginListener> loginListeners = new CopyOnWriteArrayList<ILoginListener>();
	private final Map<String, List<String>> loginStatistics = new ConcurrentHashMap<String, List<String>>();
	private volatile long loginStart;
	private volatile long loginCost;

	public MessageDispatcher(ChannelSession session, Context context) {
		this.session = session;
	}

	public void addListener(ILoginListener listener) {
		loginListeners.add(listener);
	}

	/** Login timings by step; "consume_login_allstep" holds the whole login's milliseconds. */
	public Map<String, List<String>> getLoginStatistics() {
		return loginStatistics;
	}

	/** "code=<code>,cost=<ms>" for the last login. */
	public String getLoginStepDetail(int code) {
		return "code=" + code + ",cost=" + loginCost;
	}

	void onLoginStart() {
		loginStart = SystemClock.elapsedRealtime();
		for (ILoginListener l : loginListeners) {
			l.onConnecting();
		}
	}

	@Override
	public void notifyData(int type, byte[] data) {
		if (type != WXType.WXSysEventType.login_result.getValue()) {
			return;
		}
		try {
			onLoginResult(new JSONObject(new String(data, "UTF-8")));
		} catch (Exception e) {
			WxLog.w(TAG, e);
		}
	}

	/** The service pushes nothing else: messages are fetched with the cloud requests. */
	@Override
	public void notifyDataWithFlag(int cmdId, int flag, byte[] data) {
		WxLog.d(TAG, "unexpected push " + cmdId);
	}

	void onLoginResult(JSONObject result) throws JSONException {
		int code = result.getInt("code");
		if (code == EnumConstants.WXNetWorkStatus.net_user_logout) {
			session.setLoginState(WXType.WXLoginState.idle);
			for (ILoginListener l : loginListeners) {
				l.onLogout();
			}
			return;
		}
		loginCost = SystemClock.elapsedRealtime() - loginStart;
		List<String> allStep = new ArrayList<String>();
		allStep.add(String.valueOf(loginCost));
		loginStatistics.put("consume_login_allstep", allStep);
		if (code == EnumConstants.WXNetWorkStatus.s_online) {
			String userId = result.getString("uid");
			session.setUserId(userId);
			session.setLoginState(WXType.WXLoginState.success);
			for (ILoginListener l : loginListeners) {
				l.onLoginAddress(result.optString("address"));
				l.onLoginSuccess(userId, result.optString("nick"));
			}
		} else {
			session.setLoginState(WXType.WXLoginState.fail);
			for (ILoginListener l : loginListeners) {
				l.onLoginFail(code);
			}
		}
	}
}
