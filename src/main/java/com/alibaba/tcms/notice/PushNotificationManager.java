/*
 * Shows one server notice as a system notification. Each call builds a fresh manager over the
 * application context; showNotification picks the click target, sets title, text, time and sound
 * or vibration defaults, then posts under an id taken from the notice's msgId.
 */
package com.alibaba.tcms.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 在通知栏显示服务器指定的通知
 */
public class PushNotificationManager {

    private final Context context;

    private PushNotificationManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushNotificationManager getInstance(Context context) {
        return new PushNotificationManager(context);
    }

    /**
     * The notice's action, when given, is a URI opened on click; otherwise the app is launched.
     */
    public void showNotification(NoticeVO notice) {
        // With no action and no launchable activity in the package, the launch intent is null and
        // the notification gets no click target.
        Intent intent = notice.action != null
                ? new Intent(Intent.ACTION_VIEW, Uri.parse(notice.action))
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(notice.title)
                .setContentText(notice.content)
                .setAutoCancel(true);
        // A zero or negative time leaves the builder's own timestamp in place.
        if (notice.notifyTime > 0) {
            builder.setWhen(notice.notifyTime);
        }
        // The flags combine: vibrate and tip together give DEFAULT_VIBRATE | DEFAULT_SOUND;
        // neither gives 0.
        int defaults = 0;
        if (notice.vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (notice.tip) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        builder.setDefaults(defaults);
        if (intent != null) {
            // NEW_TASK is needed to start an activity from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // msgId cast to int is the request code; with FLAG_UPDATE_CURRENT a notice with the
            // same code replaces the earlier intent's extras.
            builder.setContentIntent(PendingIntent.getActivity(context, (int) notice.msgId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The cast keeps the low 32 bits of msgId, so 4294967297 posts as id 1; a later notice
        // with the same id replaces the shown one.
        manager.notify((int) notice.msgId, builder.build());
    }
}
