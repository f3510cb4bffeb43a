/*
 * Performs one blocking form-encoded POST to the server's /rpc path. It sends the service name,
 * the session ID when set, and the body as Base64. A JSON reply with code OK becomes a
 * ServiceResponse, and any other code becomes a typed ServiceInvokeException. I/O failures
 * propagate as IOException for the caller to classify.
 */
package com.alibaba.cchannel.rpc.impl;

import android.util.Base64;

import com.alibaba.cchannel.CloudChannelConstants;
import com.alibaba.cchannel.core.task.Task;
import com.alibaba.cchannel.rpc.ServiceInvokeException;
import com.alibaba.cchannel.rpc.ServiceRequest;
import com.alibaba.cchannel.rpc.ServiceResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 以 HTTP POST 发送一个请求到推送服务器的 /rpc, 返回其数据; 服务端报告的错误成为
 * ServiceInvokeException.
 */
final class RequestTask implements Task<ServiceResponse> {

    final HTTPBasedRPCServiceClient client;

    final ServiceRequest request;

    RequestTask(HTTPBasedRPCServiceClient client, ServiceRequest request) {
        this.client = client;
        this.request = request;
    }

    @Override public ServiceResponse call() throws Exception {
        StringBuilder form = new StringBuilder("service=").append(URLEncoder.encode(request.getService(), "UTF-8"));
        // Handshake requests carry no session ID, so the field is left out rather than sent empty.
        if (request.getSid() != null) {
            form.append("&sid=").append(URLEncoder.encode(request.getSid(), "UTF-8"));
        }
        // Base64 output can contain +, / and =, which a form body would misread, so it is
        // URL-encoded as well.
        form.append("&payload=").append(URLEncoder.encode(Base64.encodeToString(request.getBody(), Base64.NO_WRAP), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(CloudChannelConstants.serverUrl() + "/rpc").openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // An HTTP error status makes getInputStream throw an IOException, which is not caught
            // here.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(bytes.toString("UTF-8"));
            String code = answer.getString("code");
            if (!"OK".equals(code)) {
                ServiceInvokeException.ServiceInvokeExceptionType type;
                try {
                    // A code matching a constant name keeps that type, such as INVALID_SID; any
                    // other code X becomes SERVER_ERROR with a message like "pull: X".
                    type = ServiceInvokeException.ServiceInvokeExceptionType.valueOf(code);
                } catch (IllegalArgumentException e) {
                    type = ServiceInvokeException.ServiceInvokeExceptionType.SERVER_ERROR;
                }
                throw new ServiceInvokeException(type, request.getService() + ": " + code);
            }
            return new ServiceResponse(answer.optString("data", null));
        } finally {
            // The connection is released on every path, including thrown exceptions.
            connection.disconnect();
        }
    }
}
