/*
 * Joins the token fetch to the request. A new token triggers refresh(false); a failure goes to the
 * request's onError.
 */
package com.alibaba.mobileim.channel.cloud.request;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;

class RefreshCallback implements IWxCallback {

    final CloudRequest request;

    RefreshCallback(CloudRequest request){
        this.request = request;
    }

    @Override
    public void onSuccess(Object... result) {
        request.refresh(false);
    }

    @Override
    public void onError(int code, String info) {
        WxLog.i(CloudRequest.TAG + ".api", "request token fail");
        // Only the code is passed on; the error info is replaced by an empty string.
        request.onError(code, "");
    }

    @Override
    public void onProgress(int progress) {
        /* ignore */
    }
}
