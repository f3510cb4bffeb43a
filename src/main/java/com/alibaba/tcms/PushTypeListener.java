/*
 * One callback receives each typed push with its context, numeric type and data.
 */
package com.alibaba.tcms;

import android.content.Context;

/**
 * 接收其他类型的推送消息
 */
public interface PushTypeListener {

    void onPushTypeMessage(Context context, int type, String data);
}
