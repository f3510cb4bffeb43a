/*
 * A single shared instance holds one broadcast receiver and a map of listeners keyed by app id.
 * Once register has run, each connectivity broadcast reads the active network and calls every
 * listener with the net_state value and the network type. Listeners can be added or removed at any
 * time, because the concurrent map lets the receiver iterate over it while it changes.
 */
package com.alibaba.mobileim.channel.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;

import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches the device's network and tells the registered listeners the new network type (-1 when
 * there is none) as a net_state event.
 */
class DataNetworkManager {
	private static final DataNetworkManager instance = new DataNetworkManager();
	/**
	 * One listener per appId, so adding again with the same id replaces the earlier listener.
	 */
	private final Map<Integer, IWXSysListener> listeners = new ConcurrentHashMap<Integer, IWXSysListener>();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		@SuppressWarnings("deprecation")
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			// A network that exists but is not connected counts as none, so it gives -1, the same
			// as no active network.
			int type = info != null && info.isConnected() ? info.getType() : -1;
			for (IWXSysListener l : listeners.values()) {
				try {
					l.a(WXType.WXSysEventType.net_state.getValue(), type);
				} catch (RemoteException e) {
					WxLog.w("DataNetworkManager", e);
				}
			}
		}
	};

	static DataNetworkManager getInstance() {
		return instance;
	}

	@SuppressWarnings("deprecation")
	void register(Context context) {
		context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	void unregister(Context context) {
		// Must follow register, because Android throws IllegalArgumentException when it
		// unregisters a receiver that is not registered.
		context.unregisterReceiver(receiver);
	}

	void addListener(IWXSysListener listener, int appId) {
		listeners.put(appId, listener);
	}

	void removeListener(int appId) {
		listeners.remove(appId);
	}
}
