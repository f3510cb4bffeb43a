/*
 * Thin wrappers over android.util.Log that add the "TCMS:" prefix to each tag, so "EventTrack"
 * logs as "TCMS:EventTrack".
 */
package com.alibaba.tcms.utils;

import android.util.Log;

/**
 * xpush 日志
 */
public final class PushLog {

    private static final String PREFIX = "TCMS:";

    private PushLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(PREFIX + tag, msg, e);
    }

    public static void e(String tag, Throwable e) {
        // String.valueOf turns a null exception message into the text "null", so Log.e always gets
        // a message.
        Log.e(PREFIX + tag, String.valueOf(e.getMessage()), e);
    }
}
