/*
 * Holds process-wide channel settings: the current environment, and the push server base URL that
 * RequestTask reads on every call and extends with "/rpc".
 */
package com.alibaba.cchannel;

import com.alibaba.tcms.env.TcmsEnvType;

/**
 * 云通道常量
 */
public final class CloudChannelConstants {

    /**
     * 当前环境, YWEnvManager.prepare 设置
     */
    public static volatile TcmsEnvType ENV = TcmsEnvType.ONLINE;

    private CloudChannelConstants() {
    }

    /**
     * 推送服务器地址, 取自设置 cchannel.server.url
     */
    public static String serverUrl() {
        return System.getProperty("cchannel.server.url", "http://127.0.0.1:8080/push");
    }
}
