// Plain stand-in for Baidu's push settings (com.baidu.android.pushservice, a third-party push SDK
// that can't be had): debug mode makes the PushManager stand-in log what it does.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
	static boolean debug;

	private PushSettings() {
	}

	public static void enableDebugMode(Context context, boolean enabled) {
		debug = enabled;
	}
}
