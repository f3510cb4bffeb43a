package com.alibaba.mobileim.gingko.model.provider;

import android.net.Uri;

/**
 * The files table of WXProvider.
 */
public interface ModelProvider {

	interface FileUris {
		/**
		 * Base uri only; the account segment must be appended before use.
		 */
		Uri contentUri = WXProvider.contentUri("files");
	}
}
