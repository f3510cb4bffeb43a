/*
 * Cancels the IM message notification through the system NotificationManager, using one shared
 * instance reached by getInstance.
 */
package com.alibaba.mobileim.ui.common;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.mobileim.YWChannel;

/**
 * The status bar notification of new IM messages (NOTIFICATION_ID).
 */
public class PushNotificationHandler {
	public static final int NOTIFICATION_ID = 0x1f4d;
	private static final PushNotificationHandler instance = new PushNotificationHandler();

	public static PushNotificationHandler getInstance() {
		return instance;
	}

	public void cancelNotification() {
		NotificationManager manager = (NotificationManager) YWChannel.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE);
		// Cancels only the notification posted under this id with no tag.
		manager.cancel(NOTIFICATION_ID);
	}
}
