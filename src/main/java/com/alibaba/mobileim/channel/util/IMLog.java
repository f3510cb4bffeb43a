package com.alibaba.mobileim.channel.util;

import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;

/**
 * IM event log on top of WxLog.
 */
public class IMLog {

	public static void a(String tag, String msg) {
		WxLog.i(tag, msg);
	}

	/**
	 * @param level an android.util.Log priority
	 */
	public static void log(int level, String tag, String msg) {
		// Warnings and above are always written; lower levels only with DEBUG. A null msg prints
		// as "null".
		if (IMChannel.DEBUG || level >= Log.WARN) {
			Log.println(level, tag, String.valueOf(msg));
		}
	}
}
