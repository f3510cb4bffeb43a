/*
 * Runs RPC requests as RequestTask instances on a TaskExecutor, either blocking for the response
 * or asynchronously. In the async case the caller's callback is wrapped in a
 * ServiceCallbackAdapter and handed over with a Handler bound to the main looper. Both paths build
 * a fresh task per request from the same executor.
 */
package com.alibaba.cchannel.rpc.impl;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.cchannel.core.task.RunnableException;
import com.alibaba.cchannel.core.task.Task;
import com.alibaba.cchannel.core.task.TaskExecutor;
import com.alibaba.cchannel.rpc.RPCServiceClient;
import com.alibaba.cchannel.rpc.ServiceInvokeException;
import com.alibaba.cchannel.rpc.ServiceRequest;
import com.alibaba.cchannel.rpc.ServiceRequestCallback;
import com.alibaba.cchannel.rpc.ServiceResponse;
import com.alibaba.cchannel.rpc.ServiceResponseUtils;

import java.util.concurrent.TimeoutException;

public class HTTPBasedRPCServiceClient implements RPCServiceClient{

    private TaskExecutor taskExecutor;

    private Handler mainHandler;

    public HTTPBasedRPCServiceClient() {
        this.taskExecutor = new TaskExecutor();
        // Binding to Looper.getMainLooper() lets this client be constructed on any thread while
        // still targeting the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * @param request request.
     * @return a task instance.
     */
    private Task<ServiceResponse> newRequestTask(ServiceRequest request) {
        return new RequestTask(this, request);
    }

    @Override public ServiceResponse call(ServiceRequest request) throws ServiceInvokeException {
        try {
            // Blocks until the task finishes; timeouts and task failures are converted into
            // ServiceInvokeException below.
            return this.taskExecutor.execute(this.newRequestTask(request));
        } catch (TimeoutException e) {
            throw ServiceResponseUtils.createServiceInvokeException(e);
        } catch (RunnableException e) {
            // Unwraps the RunnableException so the caller sees the task's underlying error rather
            // than the executor's wrapper.
            throw ServiceResponseUtils.createServiceInvokeException(e.getCause());
        }
    }

    @Override public void call(ServiceRequest request, ServiceRequestCallback callback) {
        ServiceCallbackAdapter reportCallback = new ServiceCallbackAdapter(this, callback);
        // Returns at once; the adapter, not the raw callback, receives the task outcome, together
        // with the main-thread handler.
        this.taskExecutor.executeAsync(this.mainHandler, newRequestTask(request), reportCallback);
    }
}
