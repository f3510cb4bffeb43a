/*
 * Web page client for the goods detail screen: mailto, geo and tel links open in another app
 * through ACTION_VIEW, and every other link loads in the same WebView.
 */
package com.ixtelin.online;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ShopWebViewClient extends WebViewClient {

	final ShopGoodsDetail detail;
	ShopWebViewClient(ShopGoodsDetail shopGoodsDetail) {
		this.detail = shopGoodsDetail;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// If no app can handle one of these schemes, the link loads in the WebView instead.
		if (url.startsWith("mailto:") || url.startsWith("geo:")|| url.startsWith("tel:")) {
			try {
				  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				  detail.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					view.loadUrl(url);
				}
		} else {
			view.loadUrl(url);
		}
		// Returning true stops the WebView from loading the link itself, since each branch has
		// already handled it.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}
}
