/*
 * Controls link loading in GoodsDetail's WebView. The callbacks for page finish and load errors
 * are empty, so neither has any effect.
 */
package com.ixtelin.online;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GoodsDetailWebViewClient extends WebViewClient {

	GoodsDetailWebViewClient(GoodsDetail detail) {
		this.detail = detail;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView,
			String url) {
		// mailto:, geo: and tel: links start an ACTION_VIEW intent. If no app handles the intent,
		// the link falls back to loading in the WebView, as all other links do. True is always
		// returned, so the WebView relies on these explicit loads.
		if ((url.startsWith("mailto:"))
				|| (url.startsWith("geo:"))
				|| (url.startsWith("tel:"))) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				this.detail.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				webView.loadUrl(url);
			}
		} else {
			webView.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode,
			String description, String failingUrl) {
	}

	final GoodsDetail detail;
}
