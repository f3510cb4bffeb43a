package com.alibaba.tcms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 推送通道的网络状态: 当前接入点与网络类型, 经推送服务的 context 读取
 */
public class ConnectionManager {

    /**
     * Eager singleton; until init runs the context is null, so both getters report offline.
     */
    private static final ConnectionManager instance = new ConnectionManager();

    private Context context;

    public static ConnectionManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept, so this static singleton holds no activity or
        // service alive.
        this.context = context.getApplicationContext();
    }

    /**
     * @return the active network's access point (its extra info, e.g. "cmnet"); its type is null
     * while offline.
     */
    public Apn getCurrentApn() {
        NetworkInfo info = activeNetwork();
        return new Apn(info == null ? null : info.getExtraInfo());
    }

    /**
     * @return the active network's ConnectivityManager type (TYPE_MOBILE, TYPE_WIFI...), -1 while
     * offline.
     */
    public int getNetworkType() {
        NetworkInfo info = activeNetwork();
        return info == null ? -1 : info.getType();
    }

    private NetworkInfo activeNetwork() {
        // Called before init, this is treated as no network rather than an error.
        if (context == null) {
            return null;
        }
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static class Apn {

        private final String type;

        Apn(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
