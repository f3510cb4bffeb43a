/*
 * Checks a server for a newer app version and offers it to the user. checkUpdate2 reads the
 * channel from the manifest meta-data and sends the request, and VersionCallback then calls
 * isNewerVersion and reports to the listener. showUpdateDialog shows the message, and on confirm
 * UpdateConfirmAction starts UpdateService with the saved context.
 */
package com.ixtelin.online.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.util.Log;

import com.ixtelin.online.data.VersionInfo;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.service.util.HttpUtilsHelp;

public class UpdateManager {
	/**
	 * Used for package lookups, for the dialog and for starting the service; UpdateConfirmAction
	 * reads it directly.
	 */
	Context context;

	/**
	 * 检测回调函数
	 * 
	 */
	public interface UpdateListener {
		void onNoUpdate();

		void onUpdateAvailable(VersionInfo info);
	}

	UpdateListener listener;

	public UpdateManager(Context context, UpdateListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 按渠道检查新版本
	 */
	public void checkUpdate2(Context context) {
		// This fallback channel stays in use only if the package lookup throws
		// NameNotFoundException.
		String channelName = "yome";
		try {
			LogUtil.info("getVersion mContext.getPackageManager():" + context);
			// 从AndroidManifest.xml中获取渠道标识
			Object channel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL");
			// The concatenation turns a missing meta-data entry into the text "null" instead of a
			// null reference.
			channelName = channel + "";

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		LogUtil.info("channelName:" + channelName);
		// The lookup, the request and the callback's toasts all use the argument context, not the
		// field.
		HttpUtilsHelp httpUtils = new HttpUtilsHelp(context);
		VersionCallback callback = new VersionCallback(this, context);
		httpUtils.checkUpdate(channelName, callback);

	}

	/**
	 * 
	 * @param name
	 *            服务里面的版本名称
	 * @param code
	 *            服务里面的版本号
	 * @return
	 */
	public boolean isNewerVersion(String name, int code) {
		// versionName.versionCode
		// 按段以数字比较
		String newCode = name + "." + code;
		String versionCodeCur = getCurrentVersion();
		Log.i("", "checkUpdateSoftware  newCode = " + newCode + " versionCodeCur = " + versionCodeCur);
		// Segment-wise numeric comparison: server "1.10" with code 6 gives "1.10.6", which
		// ranks above current "1.9.5".
		int compareCode = compareVersions(newCode, versionCodeCur);
		Log.i("", "checkUpdateSoftware  compareCode = " + compareCode);
		if (compareCode > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Pads the shorter version with "0" segments, and falls back to string order when a segment is
	 * not a whole number. For example, "2.0" equals "2.0.0", "1.2.10" beats "1.2.9", and "1.b"
	 * ranks above "1.a" as text.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/**
	 * 获取当前版本号,Version
	 * 
	 * @return
	 */
	public String getCurrentVersion() {
		// Joins versionName and versionCode with a dot, so name "2.3" with code 41 gives "2.3.41";
		// returns null when the package lookup fails.
		String versionCode = null;
		// 获取PackageManager的实例
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionName + "." + packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 弹出版本更新对话框
	 * 
	 * @param downloadPath
	 * @param message
	 */
	public void showUpdateDialog(final String downloadPath, String message) {
		// Html.fromHtml turns the markup into styled text, and the concatenation flattens it to a
		// plain String.
		message = "" + Html.fromHtml(message);
		DialogHelper.showUpdateVersionDialog(context, message, new UpdateConfirmAction(this, downloadPath));
	}
}
