package com.alibaba.mobileim.extra.xblink.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The client of an XBHybridWebView: a link tapped in it goes to the view's open-page callback when
 * it has one; else the view loads it.
 */
public class HybridWebViewClient extends WebViewClient {
	protected final Context context;

	public HybridWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Only an XBHybridWebView with a callback set hands the link on. Returning true keeps the
		// view from loading the link as well.
		if (view instanceof XBHybridWebView && ((XBHybridWebView) view).getOpenH5PageCallback() != null) {
			((XBHybridWebView) view).getOpenH5PageCallback().openH5Page(context, url, false);
			return true;
		}
		return false;
	}
}
