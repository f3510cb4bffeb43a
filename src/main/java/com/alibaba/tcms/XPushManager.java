/*
 * Reads one delivered push from an Intent's extras and asks the push server for this device's
 * client id. The three getters each read a single extra; getClientId goes through the shared RPC
 * client and wraps the reply or any failure in a TCMResult.
 */
package com.alibaba.tcms;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.cchannel.rpc.DefaultRPCServiceClient;
import com.alibaba.cchannel.rpc.ServiceInvokeException;
import com.alibaba.cchannel.rpc.ServiceRequest;
import com.alibaba.tcms.utils.PushLog;

/**
 * xpush 入口: 读取通道投递的消息, 经通道取 clientId
 */
public class XPushManager {

    private static final XPushManager instance = new XPushManager();

    public static XPushManager getInstance() {
        return instance;
    }

    public String getMessage(Intent intent) {
        return intent.getStringExtra("xpush_data");
    }

    public String getMessageType(Intent intent) {
        return intent.getStringExtra("xpush_type");
    }

    /**
     * A missing extras bundle, a missing id, or an id of any non-numeric type (a String "123", for
     * example) all give 0; any Number is widened or narrowed to long.
     */
    public long getMessageId(Intent intent) {
        Bundle extras = intent.getExtras();
        Object id = extras == null ? null : extras.get("xpush_msg_id");
        return id instanceof Number ? ((Number) id).longValue() : 0;
    }

    /**
     * Asks the push server for this device's client id; blocks, so not for the main thread.
     */
    public TCMResult<String> getClientId() {
        DefaultRPCServiceClient client = DefaultRPCServiceClient.getInstance();
        // No RPC client yet means the channel is not up; this yields a failure without trying a
        // call.
        if (client == null) {
            return TCMResult.failure();
        }
        try {
            // The request carries an empty payload; only the "clientid" service name selects the
            // answer.
            return TCMResult.success(client.call(new ServiceRequest("clientid", new byte[0])).getData());
        } catch (ServiceInvokeException e) {
            PushLog.e("XPushManager", e);
            return TCMResult.failure();
        }
    }
}
