/*
 * WebView client for the bargain detail page. It opens mailto, geo and tel links with an
 * ACTION_VIEW intent started from the fragment, and loads every other URL in the same WebView. It
 * dismisses the host's loading dialog when a page finishes loading or fails.
 */
package com.ixtelin.online.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DetailWebViewClient extends WebViewClient {

	final BargainDetailFragment fragment;

	DetailWebViewClient(BargainDetailFragment bargainDetailfragment) {
		fragment = bargainDetailfragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("mailto:") || url.startsWith("geo:")
				|| url.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				fragment.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 如果未找到匹配intent，就交给webview去处理
				view.loadUrl(url);
			}
		} else {
			view.loadUrl(url);
		}
		// Always returns true, because each URL has already been either handed to an intent or
		// loaded explicitly above.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		fragment.bargainListActivity.dismissLoadingDialog();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		fragment.bargainListActivity.dismissLoadingDialog();
	}
}
