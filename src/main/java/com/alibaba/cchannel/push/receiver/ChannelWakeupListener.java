/*
 * Wakes the channel service when a start command carries the wakeup action. ChannelService
 * delivers lifecycle callbacks here, and only onStartCommand does anything: for an intent whose
 * "action_type" extra equals "action_wakeup", it calls wakeup on the ChannelService passed at
 * construction.
 */
package com.alibaba.cchannel.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.cchannel.core.ChannelService;
import com.alibaba.cchannel.core.ServiceListener;

/**
 * Channel唤醒监听处理
 */
public class ChannelWakeupListener implements ServiceListener {

    private final Context context;

    private ChannelService service;

    public static final int msg_open = 4;

    public static final int msg_delete = 8;

    public ChannelWakeupListener(Context context, ChannelService service) {
        this.context = context;
        this.service = service;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStartCommand(Intent intent, int flags, int startId) {

        // 唤醒Channel SDK服务
        if (intent != null && "action_wakeup".equals(intent.getStringExtra("action_type"))) {

            // The info log is written only when the "CCP" tag is enabled at INFO level; the error
            // log below is not gated this way.
            if (Log.isLoggable("CCP", Log.INFO)) {
                Log.i("CCP", "on wakeup from ACTION_USER_PRESENT,intent:" + intent);
            }
            // Any Throwable from wakeup, including Errors, is logged and swallowed, so a failed
            // wakeup never propagates out of onStartCommand.
            try {
                service.wakeup();
            } catch (Throwable e) {
                Log.e("CCP", "fail to wakeup!", e);
            }
        }
    }

}
