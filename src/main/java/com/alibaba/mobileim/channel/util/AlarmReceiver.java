package com.alibaba.mobileim.channel.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.alibaba.mobileim.channel.service.InetIOService;

/**
 * Wakes up every five minutes while an account is logged in, to keep the channel service running.
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * 300,000 ms.
	 */
	private static final long INTERVAL = 5 * 60 * 1000L;

	private static PendingIntent pending(Context context) {
		// The same request code and intent every time, so schedule replaces and b cancels the same
		// alarm. FLAG_IMMUTABLE is required from Android 12.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	public static void schedule(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Inexact: the system may shift and batch wake-ups. The first comes one interval from now
		// and wakes the device.
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + INTERVAL,
				INTERVAL, pending(context));
	}

	/** Cancels the wake-ups. */
	public static void b(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pending(context));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			context.startService(new Intent(context, InetIOService.class));
		} catch (IllegalStateException e) {
			// not allowed while the app is in the background; a bound service keeps running
			WxLog.w("AlarmReceiver", e);
		}
	}
}
