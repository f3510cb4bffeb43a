package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

/**
 * The conversations table of WXProvider.
 */
public interface ConversationContract {

	interface Conversations {
		/**
		 * Base uri only; the account segment must be appended before use.
		 */
		Uri CONTENT_URI = WXProvider.contentUri("conversations");
	}
}
