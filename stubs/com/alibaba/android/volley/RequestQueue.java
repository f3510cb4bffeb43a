// Stands in for the image library's request queue (com.alibaba.android.volley.RequestQueue, which
// no registry serves under this name): it fetches by HTTP GET on its worker threads (which end when
// idle), answers from its cache while an entry is fresh, and keeps what it fetched there for a day.
package com.alibaba.android.volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RequestQueue {
	private static final long TTL = 24 * 3600 * 1000L;
	private final Cache cache;
	private final ThreadPoolExecutor workers = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public RequestQueue(Cache cache) {
		this.cache = cache;
		workers.allowCoreThreadTimeOut(true);
	}

	public Cache getCache() {
		return cache;
	}

	/** Runs a request on a worker thread. */
	public void add(Runnable request) {
		workers.execute(request);
	}

	/** The body at url (from the cache while fresh), or null when it can't be had. Blocks. */
	public byte[] fetch(String url) {
		Cache.Entry entry = cache.get(url);
		if (entry != null && !entry.isExpired()) {
			return entry.data;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != 200) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			entry = new Cache.Entry();
			entry.data = out.toByteArray();
			entry.ttl = entry.softTtl = System.currentTimeMillis() + TTL;
			cache.put(url, entry);
			return entry.data;
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
