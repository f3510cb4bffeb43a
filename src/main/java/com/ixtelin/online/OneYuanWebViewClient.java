package com.ixtelin.online;

/**
 * The one-yuan page's WebView client: the same as the shop article's.
 */
class OneYuanWebViewClient extends LifeShopWebViewClient {

	/**
	 * Adds nothing; all page handling comes from LifeShopWebViewClient.
	 */
	OneYuanWebViewClient(OneYuanActivity activity) {
		super(activity);
	}
}
