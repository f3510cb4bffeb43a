/*
 * Reports the connected network's type through the application's ConnectivityManager, or NONE.
 */
package com.i.a.d;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkStatus {

    /** 无网络 */
    public static final int NONE = -100;

    private final ConnectivityManager connectivity;

    public NetworkStatus(Context context) {
        this.connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * @return the connected network's type, or NONE.
     */
    public int getStatus() {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A network that exists but is not connected, for example one still connecting, also gives
        // NONE.
        return info != null && info.isConnected() ? info.getType() : NONE;
    }
}
