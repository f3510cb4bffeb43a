package com.alibaba.mobileim.gingko.model.httpmodel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXUtil;

/**
 * The device's network as the IM SDK sees it.
 */
public class NetWorkState {

	/** True when there is no connected network. */
	public boolean isNetWorkNull() {
		return !WXUtil.checkNetAvailable();
	}

	/** True when the connected network is Wi-Fi. */
	@SuppressWarnings("deprecation")
	public boolean isWifiNetWork() {
		Context context = IMChannel.getAppContext();
		// A missing app context, service or active network all read as not Wi-Fi rather than
		// throwing.
		ConnectivityManager cm = context == null ? null
				: (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A Wi-Fi network that is still connecting counts as not Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
