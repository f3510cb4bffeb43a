/*
 * Performs one upload pass on the uploader's single-thread executor. Nothing is sent when
 * NetworkStatus reports -100 or today's count is over the daily limit; otherwise up to 100 stored
 * events are posted if formalURLMode is set or the batch has reached the batch size. After a
 * successful post the count grows, is saved unless in debug, and the sent events are deleted.
 */
package com.i.a.f;

import java.util.List;

import org.json.JSONObject;

class UploadTask implements Runnable {

    final EventUploader uploader;
    final boolean formalURLMode;

    UploadTask(EventUploader uploader, boolean formalURLMode) {
        this.uploader = uploader;
        this.formalURLMode = formalURLMode;
    }

    @Override
    public void run() {
        try {
            if (EventUploader.networkStatus.getStatus() == -100) {
                uploader.config.log("网络状态不佳|" + EventUploader.networkStatus.getStatus());
            } else {
                List<EventRecord> batchEvents = uploader.getEvents(1);//最多取100条
                if (batchEvents.size() > 0) {
                    // The check is strict, so a count equal to the limit still sends: with limit
                    // 1000, batch 100 and count 1000, the count ends at 1100.
                    if (uploader.todayCount > uploader.config.getDailyUploadLimit()) {
                        uploader.config.log("数据超过每日上传的限制：" + uploader.todayCount);
                    } else if (formalURLMode || batchEvents.size() >= uploader.config.getBatchSize()) {//为true时立即发送，否则达到批量大小才发送
                        JSONObject payload = uploader.buildPayload(batchEvents);
                        if (uploader.sendPayload(payload)) {//发送成功的话，删除当前
                            uploader.config.log("上传数据成功");
                            uploader.todayCount += batchEvents.size();
                            if (!uploader.config.isDebug()) {
                                uploader.saveTodayCount();
                            }
                            uploader.removeEvents(batchEvents);
                        }
                    }
                }
            }
        } catch (Exception e) {
            uploader.config.log("发送数据线程出错");
        }
    }
}
