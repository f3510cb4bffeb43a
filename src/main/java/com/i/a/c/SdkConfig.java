/*
 * Holds the analytics SDK's settings. Most getters return fixed numbers, while init fills the app
 * and device identity once from the package, the manifest and the "analytics_config" preferences.
 * The upload mode lives both in memory and in those preferences: setUploadMode writes both,
 * whereas resetState changes only the in-memory value.
 */
package com.i.a.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.tcms.utils.SDKUtils;

import java.util.UUID;

/**
 * 统计 SDK 的配置: 应用与设备标识, 上传的间隔, 批量与限额, 以及上传模式 (0 为本应用已停止上传)
 */
public class SdkConfig {

    private String appKey;
    private String appId;
    private String deviceId;
    private SharedPreferences prefs;
    /**
     * Starts at 1, so uploads count as allowed before init has read the stored mode.
     */
    private volatile int uploadMode = 1;

    /**
     * 采集服务器地址, 取自设置 analytics.collector.url
     */
    public String getCollectorUrl() {
        // A JVM system property can override the collector address; without one the built-in
        // default is used.
        return System.getProperty("analytics.collector.url", "https://apipool.zhugeio.com");
    }

    synchronized void init(Context context) {
        // prefs is set only here, so it marks init as done; later calls, even with another
        // context, change nothing.
        if (prefs != null) {
            return;
        }
        prefs = context.getSharedPreferences("analytics_config", Context.MODE_PRIVATE);
        appId = context.getPackageName();
        appKey = SDKUtils.getAppMeta(context, "appkey");
        deviceId = prefs.getString("did", null);
        // The device id is made once and persisted, so it stays the same across launches until the
        // app data is cleared.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("did", deviceId).commit();
        }
        // A stored 0 survives restarts, so uploads stay stopped until setUploadMode stores another
        // mode.
        uploadMode = prefs.getInt("upload_mode", 1);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isDebug() {
        return false;
    }

    public void log(String message) {
        // Empty messages are skipped.
        if (message.length() > 0) {
            Log.i("Analytics", message);
        }
    }

    public int getConnectTimeout() {
        return 10000;
    }

    public int getReadTimeout() {
        return 10000;
    }

    /** seconds between upload checks */
    public int getUploadInterval() {
        return 10;
    }

    public int getDailyUploadLimit() {
        return 1000;
    }

    public int getBatchSize() {
        return 5;
    }

    int getUploadMode() {
        return uploadMode;
    }

    public void setUploadMode(Context context, int mode) {
        uploadMode = mode;
        context.getSharedPreferences("analytics_config", Context.MODE_PRIVATE).edit().putInt("upload_mode", mode).commit();
    }

    public void resetState() {
        // The stored mode is not changed here; init in a new process reads the stored value again.
        uploadMode = 1;
    }
}
