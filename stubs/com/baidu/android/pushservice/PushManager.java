// Plain stand-in for Baidu's push service (com.baidu.android.pushservice, a third-party push
// SDK that can't be had): it connects to nothing. Between startWork and stopWork a test's own
// call to deliverMessage hands a message in; it reaches the app the way the app takes messages,
// through MessageCenter's callback to every registered screen's MessageFilter hooks.
package com.baidu.android.pushservice;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.ixtelin.online.util.MessageCenter;

public class PushManager {
	/**
	 * The what of a pushed message, its obj the text: the app declares no push receiver, and the
	 * one message its screens read as text is this one (BaseActivity.shouldHandle shows obj as a
	 * toast).
	 */
	public static final int MESSAGE_WHAT = 286331154;

	private static boolean started;
	private static String apiKey;

	private PushManager() {
	}

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
		started = true;
		if (PushSettings.debug) {
			Log.d("PushManager", "startWork apiKey=" + apiKey);
		}
	}

	public static synchronized void stopWork(Context context) {
		started = false;
		if (PushSettings.debug) {
			Log.d("PushManager", "stopWork apiKey=" + apiKey);
		}
	}

	/**
	 * Hands a pushed message to the app; false, and nothing is sent, while push is not started.
	 */
	public static synchronized boolean deliverMessage(String text) {
		if (!started) {
			return false;
		}
		Message msg = Message.obtain();
		msg.what = MESSAGE_WHAT;
		msg.obj = text;
		MessageCenter.getInstance().getCallback().handleMessage(msg);
		return true;
	}
}
