package com.alibaba.mobileim.extra.xblink.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view of the IM screens (a template message's page): the links tapped in it are opened
 * through its callback (see HybridWebViewClient).
 */
public class XBHybridWebView extends WebView {
	/**
	 * This is null until setOpenH5PageCallback is called. While it is null, HybridWebViewClient
	 * lets the view load tapped links itself.
	 */
	private OpenH5PageCallback openH5PageCallback;

	public interface OpenH5PageCallback {
		/**
		 * HybridWebViewClient always passes false for isTaobaoPage.
		 */
		void openH5Page(Context context, String url, boolean isTaobaoPage);

		boolean needLogin(Context context, WebView webView);
	}

	public XBHybridWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOpenH5PageCallback(OpenH5PageCallback callback) {
		openH5PageCallback = callback;
	}

	public OpenH5PageCallback getOpenH5PageCallback() {
		return openH5PageCallback;
	}
}
