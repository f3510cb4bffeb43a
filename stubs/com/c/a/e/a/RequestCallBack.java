// Stands in for the obfuscated HTTP client library's request callback (com.c.a.e.a.*). Every
// method is called on Android's main thread.
package com.c.a.e.a;

import com.c.a.d.c_2;
import com.c.a.e.e;

public abstract class RequestCallBack<T> {

	/** Called before the request goes out. */
	public void d() {
	}

	/**
	 * Transfer progress: total bytes (-1 when unknown), bytes so far, and whether this is the
	 * request body going up rather than the response coming down.
	 */
	public void a(long total, long current, boolean isUploading) {
	}

	/** Called once with the response of a request that got a 2xx status. */
	public abstract void a(e<T> responseInfo);

	/** Called once when the request fails or the server answers with a status of 300 or more. */
	public abstract void a(c_2 error, String msg);
}
