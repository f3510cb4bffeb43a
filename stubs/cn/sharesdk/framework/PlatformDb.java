// Plain stand-in for a ShareSDK platform's account store (cn.sharesdk, a third-party sign-in and
// share service that can't be had): empty, so no account is signed in, until a test's own call
// puts one in (keys "userID", "nickname", "icon", "gender").
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {
	private final Map<String, String> values = new HashMap<String, String>();

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}

	public synchronized String getUserId() {
		return values.get("userID");
	}

	public synchronized String getUserName() {
		return values.get("nickname");
	}

	public synchronized String getUserIcon() {
		return values.get("icon");
	}

	/** "m" or "f", or null when unknown. */
	public synchronized String getUserGender() {
		return values.get("gender");
	}
}
