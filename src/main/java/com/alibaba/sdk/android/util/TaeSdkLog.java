package com.alibaba.sdk.android.util;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class TaeSdkLog {

    private static final String TAG = "TaeSdk";

    private TaeSdkLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Logs the throwable with its stack trace and causes. */
    public static void printStackTraceAndMore(Throwable t) {
        // A throwable without a message is logged as "null" with its trace.
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
