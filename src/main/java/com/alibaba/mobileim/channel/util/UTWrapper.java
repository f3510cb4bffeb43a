package com.alibaba.mobileim.channel.util;

import java.util.Map;

/**
 * The IM SDK's usage events (page, event id, args and timing); while enabled they go to the IM
 * log, as there is no analytics service to take them.
 */
public class UTWrapper {
	/**
	 * Off until setUTEnable(true).
	 */
	private static volatile boolean enabled;

	public static void setUTEnable(boolean enable) {
		enabled = enable;
	}

	public static void commitCustomUTEvent(String page, int eventId, boolean failed, String arg1, String arg2,
			String arg3, Map<String, String> args) {
		if (enabled) {
			// Goes through WxLog.d, so it is also printed only while IMChannel.DEBUG is on.
			WxLog.d("UT", page + " " + eventId + (failed ? " fail " : " ") + arg1 + "," + arg2 + "," + arg3
					+ (args == null ? "" : " " + args));
		}
	}

	/** An event of the IM screens: its id, arg1 and duration, args, on page. */
	public static void commitCustomUTEvent(int eventId, String arg1, long duration, Map<String, String> args,
			String page) {
		// The duration travels as arg2 text, and arg3 stays null.
		commitCustomUTEvent(page, eventId, false, arg1, String.valueOf(duration), null, args);
	}
}
