/*
 * One shared holder for the app's PushListener. The field is volatile, so a listener set on one
 * thread is seen by push threads; it is null until set.
 */
package com.alibaba.tcms;

/**
 * 持有应用设置的 PushListener
 */
public class PushListenerHolder {

    private static final PushListenerHolder instance = new PushListenerHolder();

    private volatile PushListener pushListener;

    public static PushListenerHolder getInstance() {
        return instance;
    }

    public PushListener getPushListener() {
        return pushListener;
    }

    public void setPushListener(PushListener pushListener) {
        this.pushListener = pushListener;
    }
}
