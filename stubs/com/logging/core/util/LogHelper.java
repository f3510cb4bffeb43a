// Stands in for a logging helper library (com.logging.core.util, which no registry serves),
// handing on to Android's log.
package com.logging.core.util;

import android.util.Log;

public final class LogHelper {
	private static final String TAG = "LogHelper";

	private LogHelper() {
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}
}
