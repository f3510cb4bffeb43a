package com.taobao.statistic;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the analytics reporting library (TBS), which can't be had: events are written to
 * the log instead of being sent.
 */
public class TBS {

	public static class Ext {

		public static void commitEvent(int eventId, Object... args) {
			Log.d("TBS", eventId + " " + Arrays.toString(args));
		}

		public static void commitEvent(String page, int eventId, Object... args) {
			Log.d("TBS", page + " " + eventId + " " + Arrays.toString(args));
		}
	}
}
