package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

/**
 * The messages table of WXProvider, under each name its callers use.
 */
public interface MessageContract {

	interface MessageUris {
		Uri CONTENT_URI = WXProvider.contentUri("messages");
		/**
		 * Three names for one uri, all reaching the same messages table.
		 */
		Uri MESSAGES = CONTENT_URI;
		Uri uri = CONTENT_URI;
	}
}
