/*
 * Downloads an update package in the background, checks it and hands it to the installer.
 * onStartCommand reads the "url" extra, clears the target file, posts a progress notification and
 * starts a thread running DownloadTask. That thread streams the file, updates the notification,
 * checks the signer and sends one shared Message to UpdateHandler. The fields apkFile, url,
 * message, notification and pendingIntent are shared by both threads, and each new start
 * overwrites them.
 */
package com.ixtelin.online.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.ixtelin.online.R;
import com.ixtelin.online.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 下载apk并安装的后台服务
 * 
 */
public class UpdateService extends Service {

	File apkFile;
	private Context context = this;
	private String url = "";
	/**
	 * Built during field initialisation, so it binds to the looper of the thread that creates the
	 * service.
	 */
	private Handler handler = new UpdateHandler(this);

	private Message message;
	NotificationManager notificationManager = null;
	Notification notification = null;
	PendingIntent pendingIntent = null;
	/**
	 * Both constants serve as Message.what codes; MSG_DOWNLOAD_SUCCESS is also the id for every
	 * notify call.
	 */
	public static final int MSG_DOWNLOAD_SUCCESS = 0;
	public static final int MSG_DOWNLOAD_FAILURE = MSG_DOWNLOAD_SUCCESS + 1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An intent without "url", or a null intent on restart, starts no download.
		if (intent != null && intent.hasExtra("url")) {
			url = intent.getStringExtra("url");
			message = handler.obtainMessage();
			apkFile = getDownloadFile();

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = "开始下载";
			notification.contentView = new RemoteViews(getPackageName(), R.layout.notice_updata);
			notification.contentIntent = pendingIntent;
			notificationManager.notify(MSG_DOWNLOAD_SUCCESS, notification);

			// Network work runs on this new thread, and its outcome comes back only through
			// handler.
			new Thread(new DownloadTask()).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 另起一个线程专门用来执行下载
	 */
	public class DownloadTask implements Runnable {

		@Override
		public void run() {
			// Success is assumed first and replaced only when the signer check fails or an
			// exception is thrown.
			message.what = MSG_DOWNLOAD_SUCCESS;
			try {
				if (download(url, apkFile) > 0) {
					// A package whose signatures differ from the installed app's is deleted and
					// reported as a failure.
					if (!hasSameSigner(apkFile)) {
						apkFile.delete();
						message.what = MSG_DOWNLOAD_FAILURE;
					}
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = MSG_DOWNLOAD_FAILURE;
				handler.sendMessage(message);
			}
		}

		/**
		 * 下载文件
		 * 
		 * @param urlStr
		 *            下载地址
		 * @param file
		 *            保存文件
		 * @return 已下载的字节数
		 * @throws Exception
		 */
		public long download(String urlStr, File file) throws Exception {
			long size = 0;
			int increment = 0;
			InputStream is = null;
			FileOutputStream fos = null;
			HttpURLConnection con = null;
			URL url = new URL(urlStr);
			try {
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(10 * 1000);
				con.setReadTimeout(20 * 1000);
				int filesize = con.getContentLength();
				int responseCode = con.getResponseCode();
				// Only a 404 becomes an exception here; other statuses go on to getInputStream.
				if (responseCode == 404) {
					throw new Exception("fail!");
				}
				is = con.getInputStream();
				// Passing false overwrites the file from the start instead of appending.
				fos = new FileOutputStream(file, false);
				byte[] bs = new byte[1024 * 4];
				int len;
				while ((len = is.read(bs)) > 0) {
					fos.write(bs, 0, len);
					size += len;
					// Refreshes the notification on the first chunk and then about every ten
					// percent: increment becomes 10 at once, 20 once the percentage passes 20, 30
					// once it passes 30, and so on. The percentage is computed from the
					// Content-Length size.
					if (increment == 0 || (int) (size * 100 / filesize) - 10 > increment) {
						increment += 10;
						notification.contentView.setTextViewText(R.id.content_view_text1, (int) (size * 100 / filesize) + "%");
						notification.contentView.setProgressBar(R.id.content_view_progress, 100, (int) (size * 100 / filesize), false);
						notification.contentIntent = pendingIntent;
						notificationManager.notify(MSG_DOWNLOAD_SUCCESS, notification);
					}

				}
			} finally {
				// Because this runs in finally, the connection and both streams are released even
				// when a read or write throws.
				if (con != null)
					con.disconnect();
				if (is != null)
					is.close();
				if (fos != null)
					fos.close();
			}
			return size;
		}
	}

	/**
	 * Accepts the archive only if it parses, has at least one signature, declares this app's
	 * package name and has exactly the installed package's set of signatures; comparing sets
	 * ignores order and duplicates.
	 */
	private boolean hasSameSigner(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * NEW_TASK is needed because the activity is started from a service context rather than an
	 * activity.
	 */
	final void installApk(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 获取apk的保存文件，已存在则先删除
	 * 
	 * @return
	 */
	private File getDownloadFile() {
		// The path is FileUtils' "download" directory plus the app name and ".apk"; any existing
		// file is deleted so each download starts empty.
		String dir = FileUtils.getDirPath(context, "download");
		String name = getString(R.string.app_name);
		File fileDir = new File(dir + File.separator + name + ".apk");
		if (fileDir.exists()) {
			fileDir.delete();
		}
		return fileDir;

	}
}
