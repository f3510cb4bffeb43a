package com.alibaba.util;

import android.content.Context;

/**
 * Stand-in for the SDK's native-library installer, which copies a bundled .so into the app's
 * folder and loads it. The channel's native engine ("inet") can't be had; its work is done by the
 * Java InetIO, so there is nothing to install or load.
 */
public class SoInstallMgrSdk {

	public static void init(Context context) {
	}

	public static boolean initSo(String libName, int version) {
		return true;
	}
}
