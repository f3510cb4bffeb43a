/*
 * Reads values from the app's own manifest meta-data.
 */
package com.alibaba.tcms.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */
public final class SDKUtils {

    private SDKUtils() {
    }

    /**
     * @return the application's meta-data value under key, or null.
     */
    public static String getAppMeta(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the application has no meta-data at all, when the key is absent, or when
            // the value was stored as a non-String type.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
