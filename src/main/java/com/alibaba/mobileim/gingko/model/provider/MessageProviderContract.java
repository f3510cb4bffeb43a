package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

/**
 * The messages table of WXProvider.
 */
public interface MessageProviderContract {

	interface Messages {
		/**
		 * Base uri only; WXProvider rejects it until the account is appended.
		 */
		Uri CONTENT_URI = WXProvider.contentUri("messages");
	}
}
