/*
 * Keeps link navigation inside the current-offer WebView, and hides the host activity's loading
 * dialog once a page finishes or fails to load.
 */
package com.ixtelin.online.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class CurrentWebViewClient extends WebViewClient {

	final OneYuanCurrentFragment fragment;

	CurrentWebViewClient(OneYuanCurrentFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Mail, map and phone links open an external app through ACTION_VIEW; when no app can
		// handle them, the WebView loads the URL itself.
		if (url.startsWith("mailto:") || url.startsWith("geo:")
				|| url.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				fragment.startActivity(intent);
			} catch (ActivityNotFoundException e) {

				view.loadUrl(url);
			}
		}

		else {
			view.loadUrl(url);
		}
		// Returns true for every URL, because loadUrl has already been called on each path.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		fragment.oneYuanActivity.dismissLoadingDialog();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		fragment.oneYuanActivity.dismissLoadingDialog();
	}
}
