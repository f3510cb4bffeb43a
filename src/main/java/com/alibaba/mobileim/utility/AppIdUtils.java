package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which app an account id's site prefix (its first eight letters) belongs to.
 */
public class AppIdUtils {
	private static final Map<String, String> appKeys = new ConcurrentHashMap<String, String>();

	/** Records the logged-in account's prefix as the app's own. */
	public static void update(LoginPresenter presenter) {
		String userId = presenter.getUserId();
		// Ids of eight characters or fewer record nothing.
		if (userId != null && userId.length() > 8 && YWChannel.getAppKey() != null) {
			// A later login with the same prefix replaces the key.
			appKeys.put(userId.substring(0, 8), YWChannel.getAppKey());
		}
	}

	/** The app key of prefix; a prefix not seen yet belongs to the app itself. */
	public static String getAppKeyByPrefix(String prefix) {
		String appKey = appKeys.get(prefix);
		// An unknown prefix falls back to the current app key, which may be null.
		return appKey != null ? appKey : YWChannel.getAppKey();
	}
}
