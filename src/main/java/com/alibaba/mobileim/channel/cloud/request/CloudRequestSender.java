/*
 * Sends a cloud request's parameter string through RequestDispatcher.sendCommonCmd with the given
 * scene type. It wraps the caller's callback in a ResponseCallback, so the caller receives the
 * response string rather than the raw command object.
 */
package com.alibaba.mobileim.channel.cloud.request;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.RequestDispatcher;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

public class CloudRequestSender {

    public static void send(ChannelSession imChannel, IWxCallback callback, int sceneType, String serviceReqParam){
        // The full parameter string is written to the verbose log.
        WxLog.v("myg", "漫游请求参数：reqParam = " + serviceReqParam);
        IWxCallback reqCallback = new ResponseCallback(callback);
        RequestDispatcher.getInstance().sendCommonCmd(
                imChannel,
                reqCallback,
                1,
                sceneType,
                serviceReqParam
        );
    }
}
