/*
 * Fetches the app's online configuration with a blocking GET to the collector's /config path,
 * passing app key and device id as query parameters and using the configured timeouts. It returns
 * the parsed JSON only when the HTTP status is 2xx, the body is non-empty and its result field
 * equals "success" ignoring case; every other outcome, including any exception, yields null.
 */
package com.i.a.f;

import android.util.Log;

import com.i.a.c.ImageLoaderHelper;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class RemoteConfig {


    /**
     * 获取App在线配置
     */
    public static JSONObject fetchConfig() {
        JSONObject config = null;
        try {
            String url = ImageLoaderHelper.getInstance().getConfig().getCollectorUrl() + "/config?appkey=" + ImageLoaderHelper.getInstance().getConfig().getAppKey()
                    + "&did=" + ImageLoaderHelper.getInstance().getConfig().getDeviceId();
            java.net.URLConnection connection = new java.net.URL(url).openConnection();
            connection.setConnectTimeout(ImageLoaderHelper.getInstance().getConfig().getConnectTimeout());
            connection.setReadTimeout(ImageLoaderHelper.getInstance().getConfig().getReadTimeout());
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            // connect and the reads block the calling thread, so on Android this must run off the
            // main thread.
            connection.connect();//这里是同步的

            // For status 400 and above getInputStream throws, so such responses reach the catch
            // block rather than the status check below.
            java.io.BufferedInputStream inputStream = new java.io.BufferedInputStream(connection.getInputStream());
            java.io.ByteArrayOutputStream outs = new java.io.ByteArrayOutputStream(1024);
            int i;
            while ((i = inputStream.read()) != -1) {
                outs.write(i);
            }
            boolean success = true;
            if (connection instanceof java.net.HttpURLConnection) {
                int httpCode = ((HttpURLConnection) connection).getResponseCode();
                success = httpCode >= HttpURLConnection.HTTP_OK && httpCode < HttpURLConnection.HTTP_MULT_CHOICE;
                if (!success) {
                    ImageLoaderHelper.getInstance().getConfig().log("获取在线配置，HTTP返回码是" + httpCode);
                }
            }
            boolean isSuccess = false; //需要校验服务器返回的结果
            if (!success) return null;
            // An empty body returns null, since config has not been assigned yet.
            if (outs.size() == 0) {
                return config;
            }
            config = new JSONObject(outs.toString("UTF-8"));
            // A missing result field reads as an empty string and counts as failure.
            isSuccess = config.optString("result").equalsIgnoreCase("success");
            if (!isSuccess) {
                config = null;
            }
            if (isSuccess) {
                Log.d("ZhugeSDK", "获取在线配置成功");
            } else {
                Log.w("ZhugeSDK", "获取在线配置时，返回错误，结果为" + outs.toString("UTF-8"));
            }
            return config;
        } catch (Exception e) {
            config = null;
            e.printStackTrace();
            ImageLoaderHelper.getInstance().getConfig().log("获取在线配置错误，检查是否没有网络或者权限INTERNET,"+e.getLocalizedMessage());
        }
        return config;
    }
}
