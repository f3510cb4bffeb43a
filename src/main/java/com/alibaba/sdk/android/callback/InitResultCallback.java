package com.alibaba.sdk.android.callback;

/**
 * Told on the main thread how AlibabaSDK.asyncInit ended.
 */
public interface InitResultCallback {

    void onSuccess();

    /**
     * code is a ResultCode's code; message is the exception's text.
     */
    void onFailure(int code, String message);
}
