/*
 * Bridges a task callback for a response to a ServiceRequestCallback, turning every failure into a
 * ServiceInvokeException and routing network errors to their own method.
 */
package com.alibaba.cchannel.rpc.impl;

import com.alibaba.cchannel.core.task.TaskCallback;
import com.alibaba.cchannel.rpc.ServiceInvokeException;
import com.alibaba.cchannel.rpc.ServiceRequestCallback;
import com.alibaba.cchannel.rpc.ServiceResponse;
import com.alibaba.cchannel.rpc.ServiceResponseUtils;

/**
 * 把任务结果转给 ServiceRequestCallback; 网络错误走 networkException.
 */
final class ServiceCallbackAdapter implements TaskCallback<ServiceResponse> {

    final HTTPBasedRPCServiceClient client;

    final ServiceRequestCallback callback;

    ServiceCallbackAdapter(HTTPBasedRPCServiceClient client, ServiceRequestCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override public void onSuccess(ServiceResponse result) {
        callback.onSuccess(result);
    }

    @Override public void onFailed(Throwable cause) {
        // An IOException from the HTTP work becomes NETWORK_ERROR and reaches networkException
        // without the exception; a server-coded ServiceInvokeException passes through with its
        // type unchanged.
        ServiceInvokeException e = ServiceResponseUtils.createServiceInvokeException(cause);
        if (e.getExceptionType() == ServiceInvokeException.ServiceInvokeExceptionType.NETWORK_ERROR) {
            callback.networkException();
        } else {
            callback.onFailed(e);
        }
    }
}
