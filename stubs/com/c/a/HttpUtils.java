// Stands in for the obfuscated HTTP client library's HttpUtils (com.c.a.HttpUtils, which no
// registry serves under this name). It does real HTTP with HttpURLConnection on background
// threads: a GET carries its params in the query, a POST sends them form-encoded. The callback
// runs on Android's main thread (start, progress, then success or failure). Successful GET
// bodies are kept in a cache shared by all instances, for the expiry set on the instance that
// fetched them, and a GET of the same URL within that time is answered from it.
package com.c.a;

import android.os.Handler;
import android.os.Looper;

import com.c.a.d.c_2;
import com.c.a.e.RequestParams;
import com.c.a.e.a.RequestCallBack;
import com.c.a.e.b.HttpRequest;
import com.c.a.e.e;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	private static final long DEFAULT_CACHE_EXPIRY = 60 * 1000L;
	private static final int TIMEOUT = 15 * 1000;

	private static final Map<String, Object[]> cache = new HashMap<String, Object[]>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private long cacheExpiry = DEFAULT_CACHE_EXPIRY;

	public HttpUtils() {
	}

	/**
	 * How long, in milliseconds, the GET bodies this instance fetches stay in the cache.
	 */
	public void configCurrentHttpCacheExpiry(long expiry) {
		this.cacheExpiry = expiry;
	}

	/**
	 * Sends the request in the background; params may be null.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		final String body = params == null ? "" : params.encode();
		final boolean get = method == HttpRequest.HttpMethod.GET;
		if (get && body.length() > 0) {
			url += (url.indexOf('?') >= 0 ? "&" : "?") + body;
		}
		final String requestUrl = url;
		final long expiry = cacheExpiry;
		main().post(new Runnable() {
			@Override
			public void run() {
				callBack.d();
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (get) {
					String cached = fromCache(requestUrl);
					if (cached != null) {
						succeed(callBack, cached);
						return;
					}
				}
				try {
					String result = execute(requestUrl, get ? null : body, callBack);
					if (get) {
						synchronized (cache) {
							cache.put(requestUrl, new Object[] { result, System.currentTimeMillis() + expiry });
						}
					}
					succeed(callBack, result);
				} catch (final c_2 error) {
					main().post(new Runnable() {
						@Override
						public void run() {
							callBack.a(error, error.getMessage());
						}
					});
				}
			}
		});
	}

	private static String fromCache(String url) {
		synchronized (cache) {
			Object[] entry = cache.get(url);
			if (entry == null) {
				return null;
			}
			if ((Long) entry[1] < System.currentTimeMillis()) {
				cache.remove(url);
				return null;
			}
			return (String) entry[0];
		}
	}

	private static Handler main() {
		return new Handler(Looper.getMainLooper());
	}

	private static void succeed(final RequestCallBack<String> callBack, final String result) {
		main().post(new Runnable() {
			@Override
			public void run() {
				callBack.a(new e<String>(result));
			}
		});
	}

	/**
	 * Runs on a background thread. A null form means a GET; otherwise the form is POSTed.
	 */
	private static String execute(String url, String form, final RequestCallBack<String> callBack) throws c_2 {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (form != null) {
				final byte[] bytes = form.getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				connection.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = connection.getOutputStream();
				out.write(bytes);
				out.close();
				progress(callBack, bytes.length, bytes.length, true);
			}
			int status = connection.getResponseCode();
			if (status >= 300) {
				throw new c_2(status, status + " " + connection.getResponseMessage(), null);
			}
			long total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				data.write(buffer, 0, read);
				progress(callBack, total, data.size(), false);
			}
			in.close();
			return data.toString("UTF-8");
		} catch (IOException e) {
			throw new c_2(0, e.toString(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void progress(final RequestCallBack<String> callBack, final long total, final long current,
			final boolean uploading) {
		main().post(new Runnable() {
			@Override
			public void run() {
				callBack.a(total, current, uploading);
			}
		});
	}
}
