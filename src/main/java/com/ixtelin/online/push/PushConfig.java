package com.ixtelin.online.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Push settings kept as meta-data in the manifest's application element.
 */
public class PushConfig {

	/**
	 * The meta-data value under key as text, or null when it is missing.
	 */
	public static String getMetaValue(Context context, String key) {
		// A null context or key gives null instead of throwing.
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(key) != null) {
				// Meta-data values can be numbers or booleans, so String.valueOf turns them into
				// text, e.g. 123 becomes "123".
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
