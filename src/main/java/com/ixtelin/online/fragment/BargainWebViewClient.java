/*
 * Keeps the goods-detail WebView's links inside it, except mailto:, geo: and tel: links. Those go
 * to an ACTION_VIEW intent, and load in the view when no app can handle them. A page finishing or
 * failing dismisses the host's loading dialog.
 */
package com.ixtelin.online.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BargainWebViewClient extends WebViewClient{
	final BargainCurrentFragment fragment;
	
	BargainWebViewClient(BargainCurrentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				fragment.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				view.loadUrl(url);
			}
		} else {
			view.loadUrl(url);
		}
		// Returning true stops the WebView from loading the URL itself, so only the explicit
		// loadUrl calls above load anything.
		return true;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		fragment.bargainListActivity.dismissLoadingDialog();
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		fragment.bargainListActivity.dismissLoadingDialog();
	}
}
