/*
 * Carries one call through preparation and sending: the plain payload stays fixed, while the body
 * and session ID get replaced before sending.
 */
package com.alibaba.cchannel.rpc;

/**
 * 服务请求: 服务名, 明文数据, 发送的数据 (doPreRPC 后为密文) 与会话 ID
 */
public class ServiceRequest {

    private final String service;

    private final byte[] payload;

    private byte[] body;

    private String sid;

    public ServiceRequest(String service, byte[] payload) {
        this.service = service;
        this.payload = payload;
        // Until setBody is called, the body is the very same array as the payload.
        this.body = payload;
    }

    public String getService() {
        return service;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
