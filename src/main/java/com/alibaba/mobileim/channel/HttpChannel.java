/*
 * Every network call ends in request(), which opens an HttpURLConnection, posts an optional form
 * and throws IOException on any status but 200. The sync methods catch that and turn it into a
 * null body. deliver then turns a body into onSuccess with UTF-8 text, and a null body into
 * onError NETWORK_ERROR. The async methods only queue the sync ones on WXThreadPoolMgr, so their
 * callbacks run on a pool thread. The cloud sync methods build a task with the session and
 * IMChannel's app id and call its request().
 */
package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.channel.cloud.auth.BatchP2pSyncTask;
import com.alibaba.mobileim.channel.cloud.auth.CloudQPwdAuthTask;
import com.alibaba.mobileim.channel.cloud.auth.CloudQStatRequest;
import com.alibaba.mobileim.channel.cloud.auth.P2pSyncTask;
import com.alibaba.mobileim.channel.cloud.auth.TribeSyncTask;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.WebTokenProvider;
import com.alibaba.mobileim.channel.profile.AccountProfileCallback;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The channel's HTTP side: the IM servers' addresses, plain requests, and the cloud message
 * requests. Every address comes from the IM server setting, the system property "im.server"
 * (loopback by default).
 */
public class HttpChannel {
	private static final String TAG = "HttpChannel";
	public static final String SERVER_SETTING = "im.server";
	/**
	 * Used only when the system property is unset; each address getter below appends its own path
	 * to whichever base is in effect.
	 */
	private static final String DEFAULT_SERVER = "http://127.0.0.1:8090/im";
	/** Error code of a request that got no answer. */
	public static final int NETWORK_ERROR = 1;
	private static final HttpChannel instance = new HttpChannel();

	public static HttpChannel getInstance() {
		return instance;
	}

	/**
	 * Reads the property on every call, so setting it changes the next request's address without
	 * rebuilding anything.
	 */
	public static String getServerUrl() {
		return System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
	}

	public static String getCloudBaseUrl() {
		return getServerUrl() + "/cloud/";
	}

	public static String getWxapiDomain() {
		return getServerUrl() + "/wxapi/";
	}

	public static String getUserStatusUrl() {
		return getServerUrl() + "/status/";
	}

	public static String getTribeMediaDomain() {
		return getServerUrl() + "/media/";
	}

	public static String getOpenImPrefixDomain() {
		return getServerUrl() + "/openim/";
	}

	public static String getWxConfiURL() {
		return getServerUrl() + "/config/wxconfig.json";
	}

	/** The answer's body, or null when the server was not reached or answered other than 200. */
	public byte[] syncPostRequest(String url, Map<String, String> params) {
		try {
			// A null params map encodes to an empty string rather than null, so a POST with an
			// empty body is still sent.
			return request(url, "POST", encode(params), null);
		} catch (IOException e) {
			WxLog.w(TAG, e);
			return null;
		}
	}

	/**
	 * Like the two-argument form, and hands the answer to callback as text (or onError
	 * NETWORK_ERROR).
	 */
	public byte[] syncPostRequest(String url, Map<String, String> params, Map<String, String> headers,
			IWxCallback callback) {
		byte[] body = null;
		try {
			// Custom headers are set before the form's Content-Type, so a caller's Content-Type
			// header is replaced whenever a form is sent.
			body = request(url, "POST", encode(params), headers);
		} catch (IOException e) {
			WxLog.w(TAG, e);
		}
		// Runs even when the request failed, so a non-null callback always hears exactly once.
		deliver(body, callback);
		return body;
	}

	public void asyncPostRequest(final String url, final Map<String, String> params, final IWxCallback callback) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				// Headers are always null on this path, and the callback fires on the pool thread,
				// not the caller's.
				syncPostRequest(url, params, null, callback);
			}
		});
	}

	public byte[] syncGetRequest(String url, Map<String, String> params) {
		try {
			String query = params == null ? "" : encode(params);
			// Joins with & when url already holds a ?, so url "a?x=1" with params {y=2} becomes
			// "a?x=1&y=2"; an empty or null params map leaves url as it is.
			return request(query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query, "GET", null, null);
		} catch (IOException e) {
			WxLog.w(TAG, e);
			return null;
		}
	}

	public byte[] syncRequestResource(String url) {
		return syncGetRequest(url, null);
	}

	/** The file at url, or null when it could not be fetched (the callback hears the result too). */
	public byte[] downloadFile(ChannelSession session, String url, IWxCallback callback) {
		// The session is not used for the fetch, and the callback gets the raw bytes rather than
		// the text that deliver would hand it.
		byte[] body = syncGetRequest(url, null);
		if (callback != null) {
			if (body == null) {
				callback.onError(NETWORK_ERROR, "");
			} else {
				callback.onSuccess(body);
			}
		}
		return body;
	}

	/**
	 * Fetches the account's profile; its settings go onto the session, and callback (if any) gets
	 * the AccountProfile.
	 */
	public void asyncGetAccountProfile(ChannelSession session, IWxCallback callback) {
		final ChannelSession account = session;
		final IWxCallback profileCallback = new AccountProfileCallback(callback, session);
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				// The user id is read when the task runs; before a login it is null, and encode
				// then sends "userId=" with no value.
				params.put("userId", account.getUserId());
				params.put("wx_web_token", WebTokenProvider.getInstance().getWebToken(account));
				// The wrapping callback built above receives the text body, or NETWORK_ERROR if
				// the request failed.
				syncPostRequest(getWxapiDomain() + "api/profile/getAccountProfile.json", params, null, profileCallback);
			}
		});
	}

	/**
	 * Roams the messages with peerId from startTime to endTime (seconds); checkCloud first checks
	 * that roaming is open (asking for the roaming password when needed).
	 */
	public void syncP2PMessages(ChannelSession session, String peerId, long startTime, long endTime, int count,
			String nextKey, boolean checkCloud, IWxCallback callback) {
		// The task takes endTime before startTime, the reverse of this method's parameter order;
		// keep the two in step when changing either signature.
		new P2pSyncTask(session, IMChannel.getAppId(), callback, peerId, endTime, startTime, count, nextKey, checkCloud)
				.request();
	}

	public void syncTribeMessages(ChannelSession session, long tribeId, long startTime, long endTime, int count,
			String nextKey, boolean checkCloud, IWxCallback callback) {
		new TribeSyncTask(session, IMChannel.getAppId(), callback, tribeId, endTime, startTime, count, nextKey,
				checkCloud).request();
	}

	/** Roams the messages of several peers, each since its time (seconds). */
	public void syncBatchP2PMessages(ChannelSession session, Map<String, Long> uidTimes, int count,
			IWxCallback callback) {
		// The app id comes from IMChannel and is 0 if the channel was never prepared.
		new BatchP2pSyncTask(session, uidTimes, IMChannel.getAppId(), count, callback).request();
	}

	public void verifyMessageSyncPwd(ChannelSession session, String password, IWxCallback callback) {
		new CloudQPwdAuthTask(session, IMChannel.getAppId(), callback, password).request();
	}

	public void enableMessageCloudSync(ChannelSession session, IWxCallback callback, boolean enabled) {
		new CloudQStatRequest(session, IMChannel.getAppId(), enabled, callback).request();
	}

	private static void deliver(byte[] body, IWxCallback callback) {
		if (callback == null) {
			return;
		}
		// A null body stands for any failure in request(): no connection, a timeout or a non-200
		// status.
		if (body == null) {
			callback.onError(NETWORK_ERROR, "");
			return;
		}
		try {
			callback.onSuccess(new String(body, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds a form-encoded string in the map's iteration order. A null value gives the key and
	 * "=" alone, so {a="x y", b=null} yields "a=x+y&b=", with the pair order depending on the map.
	 * A null key would make URLEncoder throw.
	 */
	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				if (entry.getValue() != null) {
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static byte[] request(String url, String method, String form, Map<String, String> headers)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// A stalled server can block the calling thread for up to 15 s while connecting and 30
			// s on each read, so sync callers must not run on the UI thread.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Any other status, 204 and redirects not followed included, counts as failure; the
			// callers then see a null body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + " answered " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Stops at end of stream (-1); with a non-empty buffer, read returns 0 only at end, so
			// testing > 0 loses no data.
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} finally {
			// Runs whether the request succeeded or threw, so the connection is released on every
			// path.
			conn.disconnect();
		}
	}
}
