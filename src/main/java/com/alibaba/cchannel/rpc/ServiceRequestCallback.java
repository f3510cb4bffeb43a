package com.alibaba.cchannel.rpc;

/**
 * 异步调用的回调, 在主线程执行
 */
public interface ServiceRequestCallback {

    /**
     * Called instead of onFailed when the failure type is NETWORK_ERROR.
     */
    void networkException();

    void onFailed(ServiceInvokeException e);

    void onSuccess(ServiceResponse response);
}
