/*
 * A single shared instance holds the logged-in account, one account listener per app and the ids
 * of bound apps, and every network step goes through post, run on the WXThreadPoolMgr pool or on a
 * poll thread. login starts polling once the account has a session. asyncCall sends with whichever
 * account was logged in when it was called. logout clears the session first, which ends that
 * session's poll loop. quit and destroyInetIO log out the current account when no bound app is
 * left.
 */
package com.alibaba.mobileim.channel.service;

import android.content.Context;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.MessageDispatcher;
import com.alibaba.mobileim.channel.constant.EnumConstants;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel engine inside InetIOService: logs accounts in to the IM server and carries their
 * packed requests to it, under the IM server setting (HttpChannel.getServerUrl(), "/inet/..."). The
 * login answer is JSON: code (EnumConstants.WXNetWorkStatus), and on success uid, nick, session,
 * token and serverTime. A request's reply is the packed response; any other HTTP status is its
 * error code. While an account is logged in, what the server queues for it is polled
 * ("/inet/poll", every POLL_MILLIS) and handed to its callback as MessageDispatcher.PUSH_CMD.
 */
public class InetIO {
	private static final String TAG = "InetIO";
	private static final InetIO instance = new InetIO();
	/**
	 * Pause before each poll request, so an account polls at most about three times a second.
	 */
	private static final long POLL_MILLIS = 300;
	private static volatile boolean nDebug;

	private volatile IImageMsgPacker packer;
	/**
	 * Set by the login thread on success and cleared by logout; readers take one snapshot, so a
	 * concurrent change affects only later calls.
	 */
	private volatile WXContextDefault loginAccount;
	private volatile String currentConversationId;
	/**
	 * Keyed by app id: adding a listener for an id that already has one replaces it.
	 */
	private final Map<Integer, IWXSysListener> accountListeners = new ConcurrentHashMap<Integer, IWXSysListener>();
	private final Set<String> boundAppIds = new CopyOnWriteArraySet<String>();

	public static InetIO getInstance() {
		return instance;
	}

	public static void setAppId(int appId) {
		IMChannel.setAppId(appId);
	}

	public static void setDebug(boolean debug) {
		IMChannel.setDebug(debug);
	}

	public static void setContext(Context context) {
		IMChannel.setContext(context);
	}

	public static void setImVersion(String version) {
		IMChannel.setImVersion(version);
	}

	/** Logs every request and reply of the engine. */
	public static void nsetDebugFlag(boolean debug) {
		nDebug = debug;
	}

	public void setImageMsgPacker(IImageMsgPacker packer) {
		this.packer = packer;
	}

	public IEgoAccount getLoginAccount() {
		return loginAccount;
	}

	public void setCurrentConversationId(String conversationId) {
		currentConversationId = conversationId;
	}

	public List<String> getBoundAppIds() {
		return new ArrayList<String>(boundAppIds);
	}

	public void addAccountChangeListener(IWXSysListener listener, int appId) {
		accountListeners.put(appId, listener);
	}

	public void removeAccountChangeListener(int appId) {
		accountListeners.remove(appId);
	}

	/**
	 * A listener that throws RemoteException is logged and skipped, so the others still hear the
	 * change.
	 */
	private void notifyAccountChange(int value) {
		for (IWXSysListener l : accountListeners.values()) {
			try {
				l.a(WXType.WXSysEventType.account_change.getValue(), value);
			} catch (RemoteException e) {
				WxLog.w(TAG, e);
			}
		}
	}

	/**
	 * Sends the answer as UTF-8 JSON bytes under login_result; with no callback the answer is
	 * dropped, and delivery errors are only logged.
	 */
	private static void notifyLogin(WXContextDefault ctx, JSONObject result) {
		IIChannelCallback callback = ctx.getCallback();
		if (callback == null) {
			return;
		}
		try {
			callback.notifyData(WXType.WXSysEventType.login_result.getValue(), result.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			WxLog.w(TAG, e);
		}
	}

	private static JSONObject codeOnly(int code) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", code);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return obj;
	}

	public void login(final IEgoAccount account, final LoginParam param) {
		// Only the service's own WXContextDefault fits here; any other IEgoAccount throws
		// ClassCastException on the caller's thread.
		final WXContextDefault ctx = (WXContextDefault) account;
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				JSONObject result;
				try {
					// enc turns null into an empty value, so a null token is sent as "token=".
					String form = "account=" + enc(ctx.getAccount(0)) + "&password=" + enc(param.getPassword())
							+ "&pwdType=" + param.getPwdType().getValue() + "&token=" + enc(param.getToken())
							+ "&uuid=" + enc(param.getLoginUuid()) + "&appId=" + IMChannel.getAppId()
							+ "&version=" + enc(IMChannel.getImVersion());
					byte[] body = post("/inet/login", null, form.getBytes("UTF-8"), "application/x-www-form-urlencoded", null);
					result = new JSONObject(new String(body, "UTF-8"));
					result.put("address", new URL(HttpChannel.getServerUrl()).getAuthority());
				} catch (Exception e) {
					WxLog.w(TAG, e);
					// Network, HTTP and parse failures, including a non-200 answer that post
					// throws on, all become a JSON holding only code = net_error.
					result = codeOnly(EnumConstants.WXNetWorkStatus.net_error);
				}
				// A missing code reads as -1, which counts as a failed login.
				if (result.optInt("code", -1) == EnumConstants.WXNetWorkStatus.s_online) {
					// Without serverTime the local clock is used, so the context's offset comes
					// out near zero.
					ctx.onLogin(result.optString("uid"), result.optString("session"), result.optString("token"),
							result.optLong("serverTime", System.currentTimeMillis()));
					// The context holds the new session before it becomes loginAccount and before
					// listeners hear 1, so a request sent after the event uses it.
					loginAccount = ctx;
					boundAppIds.add(String.valueOf(IMChannel.getAppId()));
					notifyAccountChange(1);
				}
				notifyLogin(ctx, result);
				if (ctx.getSession() != null) {
					poll(ctx, ctx.getSession());
				}
			}
		});
	}

	/**
	 * Ends the account's session at the server; the account's callback hears net_user_logout.
	 */
	public void logout(IEgoAccount account, int logoutType, boolean quiet) {
		// The session is read before onLogout clears it, so the server logout below still names
		// it, while the poll loop sees the change and ends.
		final WXContextDefault ctx = (WXContextDefault) account;
		final String session = ctx.getSession();
		ctx.onLogout();
		// Only the logged-in account resets loginAccount and tells listeners 0; for any other
		// context just its session is cleared.
		if (loginAccount == ctx) {
			loginAccount = null;
			notifyAccountChange(0);
		}
		if (!quiet) {
			notifyLogin(ctx, codeOnly(EnumConstants.WXNetWorkStatus.net_user_logout));
		}
		// With no session, for example when already logged out, nothing is sent; a failed server
		// logout is only logged.
		if (session != null) {
			WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
				@Override
				public void run() {
					try {
						post("/inet/logout", session, new byte[0], "application/octet-stream", null);
					} catch (IOException e) {
						WxLog.w(TAG, e);
					}
				}
			});
		}
	}

	public void logoutCurrentAccount(int appId) {
		WXContextDefault ctx = loginAccount;
		if (ctx != null) {
			logout(ctx, 0, false);
		}
	}

	/** The app leaves the channel; returns how many apps still use it. */
	public int quit(int appId) {
		// Example: with apps 1 and 2 bound, quit(1) returns 1 and keeps the login; quit(2) then
		// logs out the current account and returns 0.
		boundAppIds.remove(String.valueOf(appId));
		if (boundAppIds.isEmpty()) {
			logoutCurrentAccount(appId);
		}
		return boundAppIds.size();
	}

	public void destroyInetIO() {
		logoutCurrentAccount(0);
		boundAppIds.clear();
		accountListeners.clear();
	}

	/**
	 * Sends a packed request for the logged-in account. The reply goes to
	 * callback.notifyDataWithFlag(cmdType, flag, reply); a failure to callback.notifyData(code,
	 * null), code being the HTTP status, or net_error when the server was not reached.
	 */
	public void asyncCall(final int cmdType, final byte[] data, int headerLength, int bufferId, int reqType,
			final int flag, final IIChannelCallback callback) {
		// Read on the caller's thread, so a login that finishes while the task waits does not
		// change the sending account.
		final WXContextDefault ctx = loginAccount;
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				// One-element array that post fills with the HTTP status instead of throwing on a
				// non-200 answer.
				int[] status = new int[1];
				byte[] reply = null;
				try {
					if (ctx == null) {
						status[0] = EnumConstants.WXNetWorkStatus.not_init_err;
					} else {
						reply = post("/inet/call?cmd=" + cmdType, ctx.getSession(), data, "application/octet-stream", status);
					}
				} catch (IOException e) {
					WxLog.w(TAG, e);
					status[0] = EnumConstants.WXNetWorkStatus.net_error;
				}
				try {
					// Example: 200 gives notifyDataWithFlag(cmdType, flag, body); 404 gives
					// notifyData(404, null) and the body is dropped.
					if (status[0] == HttpURLConnection.HTTP_OK) {
						callback.notifyDataWithFlag(cmdType, flag, reply);
					} else {
						callback.notifyData(status[0], null);
					}
				} catch (RemoteException e) {
					WxLog.w(TAG, e);
				}
			}
		});
	}

	/**
	 * Polls the server's queue for the session until the account logs out or the server ends the
	 * session (a daemon thread).
	 */
	private static void poll(final WXContextDefault ctx, final String session) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Loops while the context still holds this session; a logout or a login with
				// another session ends the loop after the current round.
				while (session.equals(ctx.getSession())) {
					try {
						Thread.sleep(POLL_MILLIS);
						int[] status = new int[1];
						byte[] body = post("/inet/poll", session, new byte[0], "application/octet-stream", status);
						IIChannelCallback callback = ctx.getCallback();
						// 401 means the server ended the session, so the thread stops; the
						// context's session is left as it is.
						if (status[0] == HttpURLConnection.HTTP_UNAUTHORIZED) {
							return;
						}
						// The session is checked again in case logout happened during the request;
						// an empty msgs array is not delivered, and a body that isn't such JSON
						// throws and is logged.
						if (status[0] == HttpURLConnection.HTTP_OK && callback != null && session.equals(ctx.getSession())
								&& new JSONObject(new String(body, "UTF-8")).getJSONArray("msgs").length() > 0) {
							callback.notifyDataWithFlag(MessageDispatcher.PUSH_CMD, 0, body);
						}
					} catch (InterruptedException e) {
						return;
					} catch (Exception e) {
						WxLog.w(TAG, e);
					}
				}
			}
		}, "InetIO-poll");
		// Daemon, so a running poll loop does not keep the process alive.
		thread.setDaemon(true);
		thread.start();
	}

	private static String enc(String value) throws IOException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * POSTs to the IM server; with status given, a non-200 answer is returned in it instead of
	 * thrown.
	 */
	private static byte[] post(String path, String session, byte[] body, String type, int[] status) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpChannel.getServerUrl() + path).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", type);
			if (session != null) {
				conn.setRequestProperty("Session", session);
			}
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (nDebug) {
				WxLog.d(TAG, path + " -> " + code);
			}
			// With status given, every code is stored and its body read; without it only 200
			// reaches the read.
			if (status != null) {
				status[0] = code;
			} else if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException(path + " answered " + code);
			}
			// Codes from 400 on come with the error stream, which can be null when there is no
			// body; an empty array is returned then.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
				in.close();
			}
			return bytes.toByteArray();
		} finally {
			// The connection is released on every path, including the IOException thrown for a
			// non-200 answer.
			conn.disconnect();
		}
	}
}
