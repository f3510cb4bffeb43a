/*
 * Controls link loading in SubjectGoodsDetail's WebView. The callbacks for page finish and load
 * errors are empty.
 */
package com.ixtelin.online;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class SubjectWebViewClient extends WebViewClient {

	SubjectWebViewClient(SubjectGoodsDetail detail) {
		this.detail = detail;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view,
			String url) {
		// mailto:, geo: and tel: links go to an ACTION_VIEW intent, with the WebView loading the
		// link if no app handles it. Other links load in the WebView. Because true is returned,
		// each URL counts as handled here.
		if ((url.startsWith("mailto:"))
				|| (url.startsWith("geo:"))
				|| (url.startsWith("tel:"))) {
			try {
				
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				this.detail.startActivity(intent);

			} catch (ActivityNotFoundException e) {
				view.loadUrl(url);
			}
		} else {
			view.loadUrl(url);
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

	final SubjectGoodsDetail detail;

}
