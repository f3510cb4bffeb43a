package com.alibaba.mobileim.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts of the IM screens; they may be asked for from any thread and show on the main one.
 */
public class NotificationUtils {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void showToast(final String text, final Context context) {
		// Posted even from the main thread, so the toast shows after the current work.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showToast(int resId, Context context) {
		// The string is looked up on the caller's thread.
		showToast(context.getResources().getString(resId), context);
	}
}
