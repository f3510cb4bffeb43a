/*
 * Declares a blocking call and a callback-based call for the same request type.
 */
package com.alibaba.cchannel.rpc;

/**
 * 远程服务调用客户端
 */
public interface RPCServiceClient {

    ServiceResponse call(ServiceRequest request) throws ServiceInvokeException;

    void call(ServiceRequest request, ServiceRequestCallback callback);
}
