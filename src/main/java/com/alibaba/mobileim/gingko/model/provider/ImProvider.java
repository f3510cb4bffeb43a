package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

/**
 * The contacts table of WXProvider.
 */
public interface ImProvider {

	interface ContactColumns {
		/**
		 * Base uri only; the account segment must be appended before use.
		 */
		Uri CONTENT_URI = WXProvider.contentUri("contacts");
	}
}
