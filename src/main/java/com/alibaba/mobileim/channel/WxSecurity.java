package com.alibaba.mobileim.channel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Decides which other apps may use this app's channel service: those signed with the same key.
 */
public class WxSecurity {
	private static final WxSecurity instance = new WxSecurity();

	public static WxSecurity a() {
		return instance;
	}

	/** Whether the app running as uid may use the channel of app appId. */
	public boolean a(int appId, int uid) {
		Context context = IMChannel.getAppContext();
		// Access is refused when no app context is available. Otherwise the caller's signing
		// certificates must match this process's.
		return context != null
				&& context.getPackageManager().checkSignatures(Process.myUid(), uid) == PackageManager.SIGNATURE_MATCH;
	}
}
