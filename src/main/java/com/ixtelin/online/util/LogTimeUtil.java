package com.ixtelin.online.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stamps for LogcatRecorder: the date names one file a day, the time prefixes each line.
 */
class LogTimeUtil {

	/**
	 * A new format on every call, since a shared SimpleDateFormat is not thread-safe.
	 */
	static String getDateString() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	static String getTimeString() {
		// The trailing space separates the stamp from the line text.
		return new SimpleDateFormat("HH:mm:ss.SSS ", Locale.US).format(new Date());
	}
}
