package com.i.a.c;

import android.content.Context;

import com.i.a.f.EventRecord;
import com.i.a.f.EventUploader;

import org.json.JSONObject;

/**
 * 统计 SDK 入口: getInstance() 取实例, recordSession(Context) 在界面回到前台时记录一次会话
 */
public class AnalyticsAgent {

    private static AnalyticsAgent instance;

    EventUploader uploader;

    /**
     * Synchronized so concurrent first calls create a single instance.
     */
    public static synchronized AnalyticsAgent getInstance() {
        if (instance == null) {
            instance = new AnalyticsAgent();
        }
        return instance;
    }

    /**
     * Starts the uploader on first use and records a session event stamped with the current time
     * (under the key EventTimeComparator orders by); nothing is recorded while uploads are stopped
     * for this app.
     */
    public synchronized void recordSession(Context context) {
        SdkConfig config = ImageLoaderHelper.getInstance().getConfig();
        // Must run before getAppKey and getUploadMode are read.
        config.init(context);
        // The uploader is made before the mode check, so it exists even while uploads are stopped.
        // Its app key is fixed from then on.
        if (uploader == null) {
            uploader = new EventUploader(context, config.getAppKey(), "analytics_events");
        }
        if (config.getUploadMode() == 0) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("type", "session");
            event.put("", System.currentTimeMillis());
            uploader.addEvent(new EventRecord(event.toString()));
        } catch (Exception ex) {
            config.log("记录会话出错" + ex);
        }
    }
}
