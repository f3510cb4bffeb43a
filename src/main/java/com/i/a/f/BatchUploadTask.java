/*
 * Posts one list of events through the uploader's buildPayload and sendPayload, logging on
 * success; it removes nothing from storage and leaves todayCount unchanged.
 */
package com.i.a.f;

import java.util.List;

import org.json.JSONObject;

/**
 * 批量上传
 *
 * @see com.i.a.f.EventUploader#uploadAsync
 */
class BatchUploadTask implements Runnable {

    final EventUploader parent;
    final List<EventRecord> events;

    BatchUploadTask(EventUploader uploader, List<EventRecord> events) {
        this.parent = uploader;
        this.events = events;
    }

    @Override
    public void run() {
        JSONObject payload = parent.buildPayload(events);
        if (parent.sendPayload(payload)) {//上传成功
            parent.config.log("上传数据成功");
        }
    }
}
