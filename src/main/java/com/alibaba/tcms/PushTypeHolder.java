/*
 * One shared holder for the app's PushTypeListener. The field is volatile, so a setter on any
 * thread is seen by readers; get returns null until set.
 */
package com.alibaba.tcms;

/**
 * 持有应用设置的 PushTypeListener
 */
public class PushTypeHolder {

    private static final PushTypeHolder instance = new PushTypeHolder();

    private volatile PushTypeListener pushTypeListener;

    public static PushTypeHolder getInstance() {
        return instance;
    }

    public PushTypeListener getPushTypeListener() {
        return pushTypeListener;
    }

    public void setPushTypeListener(PushTypeListener pushTypeListener) {
        this.pushTypeListener = pushTypeListener;
    }
}
