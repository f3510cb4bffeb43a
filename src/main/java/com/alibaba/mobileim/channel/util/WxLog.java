package com.alibaba.mobileim.channel.util;

import android.content.Context;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;

import java.io.File;
import java.io.IOException;

/**
 * Channel log: debug, verbose and info lines only while IMChannel.DEBUG is on; warnings and errors
 * always.
 */
public class WxLog {

	public static void v(String tag, String msg) {
		if (IMChannel.DEBUG) {
			// String.valueOf writes a null msg as "null".
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (IMChannel.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (IMChannel.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	/**
	 * Warnings and errors ignore DEBUG.
	 */
	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, Throwable e) {
		Log.w(tag, e);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable e) {
		Log.e(tag, String.valueOf(msg), e);
	}

	/**
	 * Copies the device log into the app's files folder (logcat.txt) for debugging.
	 */
	public static void runLogcat(Context context) {
		File out = new File(context.getFilesDir(), "logcat.txt");
		try {
			// Each call starts another logcat process, which is neither waited for nor stopped
			// here.
			Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time", "-f", out.getAbsolutePath() });
		} catch (IOException e) {
			w("WxLog", e);
		}
	}
}
