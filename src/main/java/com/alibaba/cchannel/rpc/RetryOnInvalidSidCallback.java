/*
 * Wraps a caller's callback so that an INVALID_SID failure is retried once: doPreRPC prepares the
 * request again, and the request is resent through the client's RPC client. Success, network
 * errors and other failures pass straight through to the wrapped callback.
 */
package com.alibaba.cchannel.rpc;

final class RetryOnInvalidSidCallback implements ServiceRequestCallback{

    DefaultRPCServiceClient client;

    ServiceRequestCallback callback;

    ServiceRequest request;

    RetryOnInvalidSidCallback(DefaultRPCServiceClient client, ServiceRequestCallback callback, ServiceRequest request) {
        this.client = client;
        this.callback = callback;
        this.request = request;
    }

    @Override public final void networkException() {
        callback.networkException();
    }

    @Override public final void onFailed(ServiceInvokeException e) {
        if (ServiceInvokeException.ServiceInvokeExceptionType.INVALID_SID.equals(e.getExceptionType())) {
            try {
                this.client.doPreRPC(this.request);
                //如果SID无效，初始化SID,并重试请求
                this.client.getRpcClient().call(this.request, this.callback);
            } catch (Exception ex) {
                // Failures from doPreRPC or from the resend are wrapped and reported through
                // onFailed, so the caller always hears the outcome.
                this.callback.onFailed(new ServiceInvokeException((ex)));
            }
        } else {
            this.callback.onFailed(e);
        }
    }

    @Override public final void onSuccess(ServiceResponse response) {
        this.callback.onSuccess(response);
    }
}
