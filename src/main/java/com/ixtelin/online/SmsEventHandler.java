/*
 * Passes SMS SDK events to the reset-password screen by packing event, result and data into a
 * message with code 554766616.
 */
package com.ixtelin.online;

import android.os.Handler;
import android.os.Message;

import cn.smssdk.EventHandler;

import com.ixtelin.online.util.MessageCenter;

class SmsEventHandler extends EventHandler {

    final ResetPasswordActivity activity;
    SmsEventHandler(ResetPasswordActivity resetPasswordActivity) {
        this.activity = resetPasswordActivity;
    }

    @Override
    public void afterEvent(int event, int result, Object data) {
        Message msg = Message.obtain();
        msg.what = 554766616;
        msg.arg1 = event;
        msg.arg2 = result;
        msg.obj = data;
        // The callback's handleMessage is called directly on the SDK's calling thread; with no
        // registered callback the event is dropped.
        Handler.Callback callback = MessageCenter.getInstance().getCallback();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
