package com.alibaba.mobileim.channel.http;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a url whether the network reaches it.
 */
public class UrlProbe {
	private final String url;

	public UrlProbe(String url) {
		this.url = url;
	}

	/** The HTTP status of a HEAD request, or -1 when the url is not reached. */
	public int getResponseCode() {
		// A malformed url also ends in -1, since MalformedURLException is an IOException.
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each wait at most 5 s, so a dead host cannot hold the caller
			// indefinitely.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("HEAD");
			try {
				return conn.getResponseCode();
			} finally {
				// In finally, so the connection is released even when reading the status throws.
				conn.disconnect();
			}
		} catch (IOException e) {
			WxLog.w("UrlProbe", e);
			return -1;
		}
	}
}
