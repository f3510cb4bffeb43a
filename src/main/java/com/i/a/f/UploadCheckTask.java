/*
 * Runs as the periodic check: it creates the shared AppListStore once and looks for the host
 * package name in its list. If found, it resets config state and queues a normal upload. If not,
 * it sleeps 20 seconds and checks again; if still missing, it sets upload mode 0, forces one
 * upload and schedules stop a second later, otherwise it takes the normal path.
 */
package com.i.a.f;

import android.content.Context;

import com.i.a.d.AppListStore;

import java.util.concurrent.TimeUnit;

class UploadCheckTask implements Runnable {

    final EventUploader uploader;
    final Context context;

    UploadCheckTask(EventUploader uploader, Context context) {
        this.uploader = uploader;
        this.context = context;
    }

    @Override
    public void run() {
        if (EventUploader.appListStore == null) {
            EventUploader.appListStore = new AppListStore(context);
        }
        if (!EventUploader.appListStore.getAppList().contains(context.getPackageName())) {//当前app不在列表中，再判断一次
            try {
                //首次时列表可能尚未返回，延迟20s后再读一次
                uploader.config.log("");
                // The sleep holds the scheduler's only thread, so nothing else on it runs
                // meanwhile.
                Thread.sleep(20 * 1000);
                if (!EventUploader.appListStore.getAppList().contains(context.getPackageName())) {
                    uploader.config.setUploadMode(context, 0);
                    uploader.upload(true);
                    uploader.config.log("");
                    //最后上传一次，1秒后停止定时任务
                    uploader.scheduler.schedule(new StopUploadTask(this), 1L, TimeUnit.SECONDS);
                } else {
                    uploader.config.log("");
                    uploader.config.resetState();
                    uploader.upload(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//在列表中
            uploader.config.resetState();
            uploader.upload(false);
        }
    }
}
