package com.ixtelin.online;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtelin.online.activity.BaseActivity;

/**
 * Opens mailto, geo and tel links in an outside app and loads everything else in the WebView,
 * closing the dialog when a load finishes or fails.
 */
class LifeShopWebViewClient extends WebViewClient {

	final BaseActivity activity;

	LifeShopWebViewClient(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				// No installed app takes the link, so the WebView is asked to load it instead.
				webView.loadUrl(url);
			}
		} else {
			webView.loadUrl(url);
		}
		// True keeps the WebView from loading the URL on its own, so every load goes through the
		// branches above.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.dismissDialog();
	}

	@Override
	public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
		// Dismissed on error as well, so a failed load does not leave the dialog showing.
		activity.dismissDialog();
	}
}
