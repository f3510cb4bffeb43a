// Plain stand-in for the SMS verification SDK (cn.smssdk, a third-party SMS service that can't
// be had): no SMS goes out. Asking for a code makes a random 4-digit code and keeps it for that
// phone, so a test can read it and the server stand-in can verify a code against it; the
// registered handlers are then told, on the main thread, that the code was sent.
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {
	private static final int EVENT_GET_VERIFICATION_CODE = 2;
	private static final int RESULT_COMPLETE = -1;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();

	private SMSSDK() {
	}

	/** The stand-in needs no app key or secret. */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	/** "Sends" a new code to the phone; the country code is not checked. */
	public static synchronized void getVerificationCode(String country, String phone) {
		// The request always succeeds here; the real SDK reports result 0 with a Throwable when
		// sending fails.
		codes.put(phone, String.format("%04d", random.nextInt(10000)));
		final List<EventHandler> told = new ArrayList<EventHandler>(handlers);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (EventHandler handler : told) {
					handler.afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
				}
			}
		});
	}

	/** The last code sent to the phone, or null when none was. */
	public static synchronized String sentCode(String phone) {
		return codes.get(phone);
	}

	/** Whether the code is the last one sent to the phone. */
	public static synchronized boolean verify(String phone, String code) {
		return code != null && code.equals(codes.get(phone));
	}
}
