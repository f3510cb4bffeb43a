/*
 * Turns the raw common-command result into a plain response string for the wrapped callback.
 * Success needs exactly one ImRspCommoncmd whose response text is non-empty. Every other shape
 * becomes onError with code 0 and a short reason. Errors and progress are forwarded unchanged, and
 * a null delegate makes each call a no-op.
 */
package com.alibaba.mobileim.channel.cloud.request;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspCommoncmd;
import com.alibaba.mobileim.channel.util.WxLog;

public class ResponseCallback implements IWxCallback{

    private static String TAG = ResponseCallback.class.getSimpleName();
    private IWxCallback delegate;

    public ResponseCallback(IWxCallback delegate){
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(Object... result) {
        // Null, empty or multi-element results are all rejected in the same way.
        if(result == null || result.length != 1){
            WxLog.e(TAG, "result is err");
            if(delegate != null){
                delegate.onError(0, "result error");
            }
            return;
        }

        Object ro = result[0];
        if(ro instanceof ImRspCommoncmd) {
            ImRspCommoncmd res = (ImRspCommoncmd) ro;
            String response = res.getRsp();
            if(TextUtils.isEmpty(response)) {
                WxLog.e(TAG, "rsp getRsp is empty");
                if(delegate != null){
                    delegate.onError(0, "rsp getRsp is empty");
                }
            } else {
                // A non-zero return code is only logged; the response is still delivered as a
                // success, so the delegate must inspect the payload itself.
                if(res.getRetcode() != 0){
                    WxLog.e(TAG, "rsp retcode is " + res.getRetcode());
                }
                if (delegate != null) {
                    delegate.onSuccess(response);
                }
            }
        }else{
            WxLog.e(TAG, "result type is err");
            if(delegate != null){
                delegate.onError(0, "result type is err");
            }
        }
    }

    @Override
    public void onError(int code, String info) {
        if(delegate != null){
            delegate.onError(code, info);
        }
    }

    @Override
    public void onProgress(int progress) {
        if(delegate != null){
            delegate.onProgress(progress);
        }
    }

}
