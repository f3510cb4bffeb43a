/*
 * Lets ChannelService hand its Android lifecycle callbacks to pluggable components.
 */
package com.alibaba.cchannel.core;

import android.content.Intent;

/**
 * ChannelService 生命周期监听
 */
public interface ServiceListener {

    void onCreate();

    void onDestroy();

    void onStartCommand(Intent intent, int flags, int startId);
}
