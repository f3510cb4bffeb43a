/*
 * Serves as the channel service's callback for one session. onLoginStart, called from inside the
 * package, stamps the start time and tells login listeners the account is connecting. The service
 * later reports the result through notifyData, which parses the JSON and hands it to onLoginResult
 * to set the session's user id and login state and to record the elapsed time. Pushes arrive
 * through notifyDataWithFlag and are split into read notices, per-tribe batches and a per-peer
 * batch. The copy-on-write listener lists let listeners be added while a dispatch is running.
 */
package com.alibaba.mobileim.channel;

import android.content.Context;
import android.os.SystemClock;

import com.alibaba.mobileim.channel.cloud.auth.CloudMsgParser;
import com.alibaba.mobileim.channel.constant.EnumConstants;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IChannelListener;
import com.alibaba.mobileim.channel.event.IChannelNotifyListener;
import com.alibaba.mobileim.channel.event.ILoginListener;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.service.IIChannelCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives what the channel service reports for a session (its login results, and the messages
 * the IM server pushes) and hands it on to the session's listeners, keeping the login's timing for
 * statistics.
 */
public class MessageDispatcher extends IIChannelCallback.Stub {
	private static final String TAG = "MessageDispatcher";
	/** The command id of the IM server's pushes to the account (InetIO polls them). */
	public static final int PUSH_CMD = 0x01010001;
	private final ChannelSession session;
	private final List<ILoginListener> loginListeners = new CopyOnWriteArrayList<ILoginListener>();
	private final List<IChannelListener> channelListeners = new CopyOnWriteArrayList<IChannelListener>();
	private final List<IChannelNotifyListener> notifyListeners = new CopyOnWriteArrayList<IChannelNotifyListener>();
	/**
	 * Only the one key is ever written, and it is overwritten by every login result except a
	 * logout, failed logins included.
	 */
	private final Map<String, List<String>> loginStatistics = new ConcurrentHashMap<String, List<String>>();
	/**
	 * Elapsed-realtime milliseconds, so wall-clock changes do not skew the cost; if onLoginStart
	 * was never called it stays 0 and the cost becomes the time since boot.
	 */
	private volatile long loginStart;
	private volatile long loginCost;

	public MessageDispatcher(ChannelSession session, Context context) {
		this.session = session;
	}

	public void addListener(ILoginListener listener) {
		loginListeners.add(listener);
	}

	public void addListener(IChannelListener listener) {
		channelListeners.add(listener);
	}

	public void addListener(IChannelNotifyListener listener) {
		notifyListeners.add(listener);
	}

	/** Login timings by step; "consume_login_allstep" holds the whole login's milliseconds. */
	public Map<String, List<String>> getLoginStatistics() {
		return loginStatistics;
	}

	/** "code=<code>,cost=<ms>" for the last login. */
	public String getLoginStepDetail(int code) {
		// loginCost comes from the last login result, and code is echoed as given: code 5 after a
		// 1200 ms login reads "code=5,cost=1200".
		return "code=" + code + ",cost=" + loginCost;
	}

	/**
	 * Must run before the service reports the result, or the cost measures from an older start.
	 */
	void onLoginStart() {
		loginStart = SystemClock.elapsedRealtime();
		for (ILoginListener l : loginListeners) {
			l.onConnecting();
		}
	}

	@Override
	public void notifyData(int type, byte[] data) {
		// Only login results are handled; every other event type is dropped without a log.
		if (type != WXType.WXSysEventType.login_result.getValue()) {
			return;
		}
		try {
			onLoginResult(new JSONObject(new String(data, "UTF-8")));
		} catch (Exception e) {
			// Bad JSON or a missing code is only logged, so listeners hear nothing for that
			// result.
			WxLog.w(TAG, e);
		}
	}

	/**
	 * A push (cmdId PUSH_CMD): {"msgs":[...]} in the cloud's message form, tribe messages carrying
	 * their "tid", and read notices {"read":{"cvsId","msgId","sendId"}}.
	 */
	@Override
	public void notifyDataWithFlag(int cmdId, int flag, byte[] data) {
		if (cmdId != PUSH_CMD) {
			WxLog.d(TAG, "unexpected push " + cmdId);
			return;
		}
		try {
			JSONArray items = new JSONObject(new String(data, "UTF-8")).getJSONArray("msgs");
			JSONArray p2p = new JSONArray();
			Map<Long, List<ChannelMessage>> tribes = new LinkedHashMap<Long, List<ChannelMessage>>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				// "read" is tested before "tid", so an item with both is treated as a notice.
				// Notices go out at once, ahead of every message in the same push.
				if (item.has("read")) {
					JSONObject read = item.getJSONObject("read");
					for (IChannelNotifyListener l : notifyListeners) {
						l.onReadNotify(read.getString("cvsId"), read.getLong("msgId"), read.optString("sendId"));
					}
				} else if (item.has("tid")) {
					// Tribe ids keep first-seen order: items with tid 7, 9, 7 give two batches, 7
					// then 9.
					List<ChannelMessage> list = tribes.get(item.getLong("tid"));
					if (list == null) {
						list = new ArrayList<ChannelMessage>();
						tribes.put(item.getLong("tid"), list);
					}
					// getString throws when "fromid" is missing, which abandons the rest of the
					// push.
					list.addAll(CloudMsgParser.parseMessage(item, session.getLoginId(),
							AccountUtils.tbIdToHupanId(item.getString("fromid"))));
				} else {
					p2p.put(item);
				}
			}
			// Peer items are wrapped back into a {"msgs":[...]} object so they can be grouped by
			// peer in one pass.
			Map<String, List<ChannelMessage>> byPeer = CloudMsgParser.groupMessagesByUser(
					new JSONObject().put("msgs", p2p), session.getLoginId());
			for (IChannelListener l : channelListeners) {
				// An empty peer map is not sent. Each listener gets the peer batch and then every
				// tribe batch before the next listener is called.
				if (!byPeer.isEmpty()) {
					l.onPushMessages(byPeer);
				}
				for (Map.Entry<Long, List<ChannelMessage>> tribe : tribes.entrySet()) {
					l.onPushTribeMessages(tribe.getKey(), tribe.getValue());
				}
			}
		} catch (Exception e) {
			// A failure partway through drops the remaining items; notices already dispatched are
			// not undone.
			WxLog.w(TAG, e);
		}
	}

	void onLoginResult(JSONObject result) throws JSONException {
		int code = result.getInt("code");
		// A logout leaves the timing untouched, so the statistics keep the last login's values.
		if (code == EnumConstants.WXNetWorkStatus.net_user_logout) {
			session.setLoginState(WXType.WXLoginState.idle);
			for (ILoginListener l : loginListeners) {
				l.onLogout();
			}
			return;
		}
		// A login started at 1000 ms and reported at 3500 ms records 2500.
		loginCost = SystemClock.elapsedRealtime() - loginStart;
		List<String> allStep = new ArrayList<String>();
		allStep.add(String.valueOf(loginCost));
		loginStatistics.put("consume_login_allstep", allStep);
		// Only s_online counts as success; any other code reaches listeners unchanged as a
		// failure.
		if (code == EnumConstants.WXNetWorkStatus.s_online) {
			// A missing "uid" throws here, after the timing is recorded but before state or
			// listeners change; notifyData then logs it.
			String userId = result.getString("uid");
			session.setUserId(userId);
			session.setLoginState(WXType.WXLoginState.success);
			for (ILoginListener l : loginListeners) {
				// Each listener hears the address before the success; a missing address or nick
				// arrives as an empty string.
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
