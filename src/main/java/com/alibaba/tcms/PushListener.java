package com.alibaba.tcms;

import android.content.Context;

/**
 * 应用接收推送的监听器
 */
public interface PushListener {

    /**
     * 透传消息
     */
    void onCustomPushData(Context context, String data);

    /**
     * xpush 服务启用/停用
     */
    void onServiceStatus(boolean enabled);

    /**
     * clientId 更新
     */
    void onClientIdUpdate(String clientId);
}
