package com.alibaba.mobileim.channel.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The IM model's own thread, where the store's writes run one after another.
 */
public class MainHandlerHolder {
	private static Handler handler;

	/**
	 * Synchronized, so two first callers still get one thread. The thread is never quit.
	 */
	public static synchronized Handler getHandler() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("WXMain");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}
}
