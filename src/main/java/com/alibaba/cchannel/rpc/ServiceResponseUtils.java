package com.alibaba.cchannel.rpc;

/**
 * ServiceResponse 相关工具
 */
public final class ServiceResponseUtils {

    private ServiceResponseUtils() {
    }

    /**
     * A ServiceInvokeException is returned as it is; any other cause is wrapped.
     */
    public static ServiceInvokeException createServiceInvokeException(Throwable cause) {
        // Returned as is, so server types such as INVALID_SID are not recast as UNKNOWN.
        if (cause instanceof ServiceInvokeException) {
            return (ServiceInvokeException) cause;
        }
        return new ServiceInvokeException(cause);
    }
}
