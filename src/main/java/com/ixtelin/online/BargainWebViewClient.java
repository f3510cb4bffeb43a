/*
 * Controls link loading in BargainCurrent's WebView. The activity's dialog is dismissed when a
 * page finishes loading and also when a load error is reported.
 */
package com.ixtelin.online;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class BargainWebViewClient extends WebViewClient {

	BargainWebViewClient(BargainCurrent activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView,
			String url) {
		// A mailto:, geo: or tel: link is handed to other apps through an ACTION_VIEW intent. If
		// no app can take it, ActivityNotFoundException is thrown and the WebView loads the link
		// itself. Every other link is loaded in place, and true is always returned.
		if ((url.startsWith("mailto:"))
				|| (url.startsWith("geo:"))
				|| (url.startsWith("tel:"))) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				this.activity.startActivity(intent);

			} catch (ActivityNotFoundException e) {
				webView.loadUrl(url);
			}
		} else {
			webView.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		this.activity.dismissDialog();
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode,
			String description, String failingUrl) {
		this.activity.dismissDialog();
	}

	final BargainCurrent activity;

}
