package com.ixtelin.online.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the server writes them ("yyyy-MM-dd HH:mm:ss", or milliseconds as digits) and as the
 * screens show them.
 */
public class DateUtils {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The server's format; formatTime(DEFAULT_FORMAT) stamps a locally made record as the server
	 * would.
	 */
	public static final DateFormat DEFAULT_FORMAT = new SimpleDateFormat(DEFAULT_PATTERN, Locale.CHINA);

	/**
	 * Goods created less than this long ago count as new.
	 */
	private static final long NEW_PERIOD = 3L * 24 * 60 * 60 * 1000;

	/**
	 * The current time in the given format.
	 */
	public static String formatTime(DateFormat format) {
		return format.format(new Date());
	}

	public static String formatTime(long millis) {
		// A new formatter is made on every call.
		return new SimpleDateFormat(DEFAULT_PATTERN, Locale.CHINA).format(new Date(millis));
	}

	/**
	 * A server time shown to the minute; text that does not parse is shown as it is.
	 */
	public static String formatTime(String time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/**
	 * A server time shown as its day, e.g. "2015-06-01".
	 */
	public static String formatDate(String time) {
		return format(time, "yyyy-MM-dd");
	}

	public static String formatDate(String time, String pattern) {
		return format(time, pattern);
	}

	public static boolean isNew(String createTime) {
		Date date = parse(createTime);
		// A creation time in the future also counts as new, since the difference is negative.
		return date != null && System.currentTimeMillis() - date.getTime() < NEW_PERIOD;
	}

	private static String format(String time, String pattern) {
		Date date = parse(time);
		if (date == null) {
			// Null shows as an empty string.
			return time == null ? "" : time;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	private static Date parse(String time) {
		if (time == null || time.trim().length() == 0) {
			return null;
		}
		time = time.trim();
		// Text made only of digits is read as milliseconds since the epoch.
		if (time.matches("\\d+")) {
			// A digit string too long for a long makes parseLong throw, and nothing here catches
			// it.
			return new Date(Long.parseLong(time));
		}
		try {
			// DateFormat.parse(String) ignores any text after the seconds.
			return new SimpleDateFormat(DEFAULT_PATTERN, Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
