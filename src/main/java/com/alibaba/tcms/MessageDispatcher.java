/*
 * Runnable that handles one parsed NOTICE_TYPE message by its numeric type; TCMSBroadcastReceiver
 * starts it on a new thread. Cases 0 and 1 record an analytics event and then act: type 1 builds
 * and shows a notification, and type 0 passes the data to the receiver's push-data handler. Type 9
 * is only recorded and logged. Any other type is forwarded, with its data, to the receiver's
 * type-listener handler.
 */
package com.alibaba.tcms;

import android.content.Context;
import android.util.Log;

import com.alibaba.tcms.notice.NoticeVO;
import com.alibaba.tcms.notice.PushNotificationManager;
import com.alibaba.tcms.track.EventTrackManager;

import java.util.Properties;

class MessageDispatcher implements Runnable {
    /**
     * 消息处理器
     */
    final TCMSBroadcastReceiver receiver;

    /**
     * 消息类型
     */
    final int type;

    /**
     * 上下文
     */
    final Context context;

    /**
     * 消息ID
     */
    final long messageId;

    /**
     * 数据统计ID
     */
    final String eventId;

    /**
     * 是否需要反馈
     */
    final Integer ack;

    /**
     * appkey
     */
    final String appMeta;

    /**
     * 原始数据
     */
    final String data;

    MessageDispatcher(
            TCMSBroadcastReceiver receiver,
            int type, Context context, long messageId, String eventId, Integer ack, String appMeta, String data) {
        this.receiver = receiver;
        this.type = type;
        this.context = context;
        this.messageId = messageId;
        this.eventId = eventId;
        this.ack = ack;
        this.appMeta = appMeta;
        this.data = data;
    }

    @Override
    public void run() {

        // In every commitEvent here, the ack flag is true only for a non-null positive ack, so an
        // ack of 0 or a missing ack gives false; type 9 always passes true.
        switch (type) {
            case 1:
                Properties eventProperties = new Properties();
                eventProperties.setProperty("appname", context.getPackageName());
                // 数据统计 通知处理
                EventTrackManager
                        .getEventTrack()
                        .commitEvent("14",
                                null, "" + messageId, eventId, null, eventProperties,
                                (ack != null && ack > 0), appMeta);

                // data is the inner "data" string from the payload. convert2Obj returns null for
                // malformed JSON or a missing "content", and then nothing is shown even though the
                // event has already been recorded.
                NoticeVO nObj = receiver.convert2Obj(data);
                if (nObj != null) {
                    // The package name and message ID always overwrite the parsed values, while
                    // ack and eventId are copied only when present, so otherwise NoticeVO keeps
                    // its own defaults.
                    nObj.appId = context.getPackageName();
                    nObj.msgId = messageId;
                    if (ack != null) {
                        nObj.ack = ack;
                    }
                    if (eventId != null) {
                        nObj.eventId = eventId;
                    }
                    PushNotificationManager.getInstance(context).showNotification(nObj);
                }
                break;
            case 0:
                EventTrackManager
                        .getEventTrack()
                        .commitEvent("13",
                                null, "" + messageId, eventId, null, null,
                                (ack != null && ack > 0), appMeta);
                // processPushData runs on this dispatcher thread here, not on the receiver's
                // thread.
                receiver.processPushData(context, data);
                break;
            case 9:
                EventTrackManager
                        .getEventTrack()
                        .commitEvent("15",
                                null, "" + messageId, null, null, null, true, appMeta);
                Log.i(TCMSBroadcastReceiver.TAG, "echo msg------");
                break;
            // Unmatched types, for example 5, go to processPushTypeMessage with the raw data
            // string, which drops them when no PushTypeListener is registered.
            default:
                Log.i(TCMSBroadcastReceiver.TAG, "processPush msg:" + type);
                receiver.processPushTypeMessage(context, type, data);
                break;

        }
    }

}
