/*
 * invoke builds the whole form before it opens the connection, and turns any IOException into a
 * JSON reply carrying SYSTEM_EXCEPTION's code, so a network failure reaches the caller as text
 * rather than as an exception.
 */
package com.alibaba.sdk.android.rpc.impl;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.rpc.RpcService;
import com.alibaba.sdk.android.rpc.model.RpcRequest;
import com.alibaba.sdk.android.session.SessionService;
import com.alibaba.sdk.android.system.SystemContext;
import com.alibaba.sdk.android.util.TaeSdkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts the request form-encoded (version, sid of the current session, then the params) to the
 * gateway at the setting "sdk.rpc.url" plus "/" and the target, and returns the reply's body.
 */
public class HttpRpcService implements RpcService {

    private static final String DEFAULT_URL = "http://127.0.0.1:8080/rpc";

    @Override
    public String invoke(RpcRequest request) {
        StringBuilder form = new StringBuilder();
        try {
            append(form, "version", request.version);
            // This needs SystemContext.sdkContext, which AlibabaSDK's init sets; with no
            // registered SessionService, or with nobody signed in, no sid pair is sent.
            SessionService sessionService = SystemContext.sdkContext.getService(SessionService.class, null);
            if (sessionService != null) {
                append(form, "sid", sessionService.getSId().data);
            }
            if (request.params != null) {
                for (Map.Entry<String, String> param : request.params.entrySet()) {
                    append(form, param.getKey(), param.getValue());
                }
            }
            // The system property sdk.rpc.url replaces the default base; a target "user.get" posts
            // to that base plus "/user.get", and the target is not encoded.
            URL url = new URL(System.getProperty("sdk.rpc.url", DEFAULT_URL) + "/" + request.target);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // For an HTTP error status getInputStream throws an IOException, so error replies also
            // end in the catch below.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            TaeSdkLog.printStackTraceAndMore(e);
            return "{\"code\":" + ResultCode.SYSTEM_EXCEPTION.code + ",\"message\":\"rpc failed\"}";
        }
    }

    private static void append(StringBuilder form, String key, String value) throws IOException {
        // A null value drops its key too, so with a null version the form starts at sid.
        if (value == null) {
            return;
        }
        // Separators go only between pairs: version 1.0.0 followed by sid abc gives
        // version=1.0.0&sid=abc.
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }
}
