/*
 * Logs each push event and, only when the server asked for an ack, sends one back over the cloud
 * channel. The ack is a JSON object of event, msgId, eventId and appKey, sent as UTF-8 bytes to
 * the "ack" service through an asynchronous RPC call. Every outcome, whether no client, no
 * network, a failed call or an exception while building the request, ends in a log line and never
 * in a thrown error.
 */
package com.alibaba.tcms.track;

import com.alibaba.cchannel.rpc.DefaultRPCServiceClient;
import com.alibaba.cchannel.rpc.ServiceInvokeException;
import com.alibaba.cchannel.rpc.ServiceRequest;
import com.alibaba.cchannel.rpc.ServiceRequestCallback;
import com.alibaba.cchannel.rpc.ServiceResponse;
import com.alibaba.tcms.utils.PushLog;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 推送数据统计: 记录每个事件; 服务器要求反馈 (ack) 的, 经通道回报给推送服务器.
 */
public class EventTrackManager {

    private static final String TAG = "EventTrack";

    private static final EventTrackManager instance = new EventTrackManager();

    public static EventTrackManager getEventTrack() {
        return instance;
    }

    public void commitEvent(String eventType, String arg1, String msgId, String eventId, String arg2,
                            Properties properties, boolean needAck, String appKey) {
        // Every event is logged first, so events that need no ack still leave a trace.
        PushLog.d(TAG, "event:" + eventType + " msgId:" + msgId + " eventId:" + eventId + " ack:" + needAck
                + " props:" + properties);
        DefaultRPCServiceClient client = DefaultRPCServiceClient.getInstance();
        // Without an RPC client the ack is dropped here, not queued.
        if (!needAck || client == null) {
            return;
        }
        try {
            JSONObject ack = new JSONObject();
            ack.put("event", eventType);
            ack.put("msgId", msgId);
            ack.put("eventId", eventId);
            ack.put("appKey", appKey);
            // The callback reports only to the log; onSuccess does nothing, and the caller is not
            // told how the ack went.
            client.call(new ServiceRequest("ack", ack.toString().getBytes("UTF-8")), new ServiceRequestCallback() {
                @Override public void networkException() {
                    PushLog.i(TAG, "ack not sent: no network");
                }

                @Override public void onFailed(ServiceInvokeException e) {
                    PushLog.e(TAG, e);
                }

                @Override public void onSuccess(ServiceResponse response) {
                }
            });
        } catch (Exception e) {
            // Covers JSONException from put and UnsupportedEncodingException from getBytes.
            PushLog.e(TAG, e);
        }
    }
}
