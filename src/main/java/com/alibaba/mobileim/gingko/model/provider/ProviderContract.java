package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

/**
 * The messages and timeline tables of WXProvider.
 */
public interface ProviderContract {

	interface Messages {
		Uri CONTENT_URI = WXProvider.contentUri("messages");
	}

	/**
	 * Base uri only; the account segment must be appended before use.
	 */
	interface TimelineTable {
		Uri CONTENT_URI = WXProvider.contentUri("timeline");
	}
}
