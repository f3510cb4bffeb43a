package com.alibaba.mobileim.channel.http;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.RequestDispatcher;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The web token a session's HTTP API calls carry (wx_web_token): asked from the IM server once and
 * kept until it expires or the server refuses it. Blocks the caller while it is fetched.
 */
public class WebTokenProvider {
	private static final int TIMEOUT = 10;
	private static final WebTokenProvider instance = new WebTokenProvider();
	/**
	 * Per session: [0] is the token and [1] its expiry in local milliseconds, kept as decimal
	 * text.
	 */
	private final Map<ChannelSession, String[]> tokens = new ConcurrentHashMap<ChannelSession, String[]>();

	public static WebTokenProvider getInstance() {
		return instance;
	}

	/** The session's web token, or "" when none could be had. */
	public String getWebToken(ChannelSession session) {
		String[] cached = tokens.get(session);
		// Served only while unexpired. An expired entry is fetched again and overwritten, not
		// removed first.
		if (cached != null && Long.parseLong(cached[1]) > System.currentTimeMillis()) {
			return cached[0];
		}
		// Concurrent callers that miss the cache each send their own request.
		final String[] fetched = new String[2];
		final CountDownLatch latch = new CountDownLatch(1);
		RequestDispatcher.getInstance().getAppToken(session, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				try {
					JSONObject token = new JSONObject(((ImRspGetToken) result[0]).getToken());
					fetched[0] = token.getString("token");
					// expire is in seconds: a token with expire 3600 fetched at local time t is
					// kept until t + 3600000.
					fetched[1] = String.valueOf(System.currentTimeMillis() + token.getLong("expire") * 1000L);
				} catch (Exception e) {
					WxLog.w("WebTokenProvider", e);
				}
				latch.countDown();
			}

			@Override
			public void onError(int code, String info) {
				latch.countDown();
			}

			@Override
			public void onProgress(int progress) {
			}
		}, WXType.WXAppTokenType.webToken, TIMEOUT, null);
		try {
			// Waits at most TIMEOUT seconds, the same span as the request's own timer.
			latch.await(TIMEOUT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the token is then treated as not fetched unless it
			// already arrived.
			Thread.currentThread().interrupt();
		}
		if (fetched[0] == null) {
			return "";
		}
		// A token whose expiry could not be parsed is returned once but not cached.
		if (fetched[1] != null) {
			tokens.put(session, fetched);
		}
		return fetched[0];
	}

	/** Forgets the session's token after the server refused it. */
	public void invalidate(ChannelSession session) {
		tokens.remove(session);
	}
}
