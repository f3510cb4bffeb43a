/*
 * Takes the download thread's result message and finishes the update on the handler's thread. It
 * always reuses notification id MSG_DOWNLOAD_SUCCESS, so each state replaces the progress
 * notification. On success the notification becomes complete, plays the default sound, cancels
 * itself when tapped and opens the package installer; the installer is also launched directly and
 * the service stops. On failure it shows a failure text, and any other code only stops the
 * service.
 */
package com.ixtelin.online.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ixtelin.online.R;

class UpdateHandler extends Handler {
	final UpdateService service;

	UpdateHandler(UpdateService updateService) {
		service = updateService;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case UpdateService.MSG_DOWNLOAD_SUCCESS:
			Uri uri = Uri.fromFile(service.apkFile);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			service.pendingIntent = PendingIntent.getActivity(service, 0, intent, 0);
			service.notification.defaults = Notification.DEFAULT_SOUND;// 如果是震动，需要VIBRATE权限
			service.notification.flags |= Notification.FLAG_AUTO_CANCEL;
			service.notification.contentView.setTextViewText(R.id.content_view_text1, "下载完成,点击安装。");
			service.notification.contentView.setProgressBar(R.id.content_view_progress, 100, 100, false);
			service.notification.contentIntent = service.pendingIntent;
			service.notificationManager.notify(UpdateService.MSG_DOWNLOAD_SUCCESS, service.notification);
			// The installer opens at once, and the notification stays as a second way to reach it
			// until it is tapped.
			service.installApk(uri);
			service.stopSelf();
			break;
		case UpdateService.MSG_DOWNLOAD_FAILURE:
			service.notification.contentView.setTextViewText(R.id.content_view_text1, "下载失败。");
			service.notification.flags |= Notification.FLAG_AUTO_CANCEL;
			service.notificationManager.notify(UpdateService.MSG_DOWNLOAD_SUCCESS, service.notification);
			service.stopSelf();
			break;
		default:
			service.stopSelf();
			break;
		}
	}
}
