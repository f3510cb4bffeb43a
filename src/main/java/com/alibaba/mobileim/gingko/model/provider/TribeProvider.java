package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

/**
 * The tribes table of WXProvider.
 */
public interface TribeProvider {

	interface TribeColumns {
		/**
		 * Base uri only; the account segment must be appended before use.
		 */
		Uri CONTENT_URI = WXProvider.contentUri("tribes");
	}
}
