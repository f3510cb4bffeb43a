/*
 * Carries a failure category with each service-call error, either given outright or derived from
 * the cause. RequestTask looks up server code strings by these constant names, so renaming a
 * constant changes which server codes map to it.
 */
package com.alibaba.cchannel.rpc;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * 服务调用失败, 带失败类型
 */
public class ServiceInvokeException extends Exception {

    public enum ServiceInvokeExceptionType {
        /** 会话 ID 无效, 需重新初始化 */
        INVALID_SID,
        /** 服务端无法解开请求数据 */
        INVALID_PACKET,
        /** 服务端报告的其他错误 */
        SERVER_ERROR,
        NETWORK_ERROR,
        TIMEOUT,
        UNKNOWN
    }

    private final ServiceInvokeExceptionType exceptionType;

    public ServiceInvokeException(ServiceInvokeExceptionType exceptionType, String message) {
        super(message);
        this.exceptionType = exceptionType;
    }

    public ServiceInvokeException(Throwable cause) {
        super(cause);
        // Example: java.net.SocketTimeoutException is an IOException, not a concurrent
        // TimeoutException, so it is classed NETWORK_ERROR.
        if (cause instanceof TimeoutException) {
            exceptionType = ServiceInvokeExceptionType.TIMEOUT;
        } else if (cause instanceof IOException) {
            exceptionType = ServiceInvokeExceptionType.NETWORK_ERROR;
        } else {
            exceptionType = ServiceInvokeExceptionType.UNKNOWN;
        }
    }

    public ServiceInvokeExceptionType getExceptionType() {
        return exceptionType;
    }
}
