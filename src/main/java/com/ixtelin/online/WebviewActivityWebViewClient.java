/*
 * Routes the links clicked in WebviewActivity's page. mailto:, geo: and tel: links go to an
 * ACTION_VIEW intent, and load in the WebView if no app handles them. Links starting with share
 * open the activity's share dialog. Every other link loads in the same WebView. Page completion
 * and load errors both dismiss the activity's dialog.
 */
package com.ixtelin.online;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtelin.online.util.LogUtil;

class WebviewActivityWebViewClient extends WebViewClient {

	WebviewActivityWebViewClient(WebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView,
			String str) {

		if ((str.startsWith("mailto:")) || (str.startsWith("geo:"))
				|| (str.startsWith("tel:"))) {
			try {
				
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
				this.activity.startActivity(intent);

			} catch (ActivityNotFoundException e) {
				webView.loadUrl(str);
			}
		} else if (str.startsWith("share")) {
			// share://id or share://id&type; type defaults to 9
			String sharedId = str.substring("share://".length(), str.length());
			LogUtil.info("mWebViewClient id = " + sharedId);
			// If the id part is blank, nothing opens, yet true is still returned, so the share
			// link itself is never loaded.
			if (!this.activity.isBlank(sharedId)) {
				String[] sharedIds = sharedId.split("&");
				if (sharedIds != null) {
					if (sharedIds.length == 1)
						this.activity.showShareDialog(9, Integer.parseInt(sharedIds[0]));
					else
						this.activity.showShareDialog(Integer.parseInt(sharedIds[1]),
								Integer.parseInt(sharedIds[0]));
				}
			}
		} else {
			webView.loadUrl(str);
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		this.activity.dismissDialog();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String url) {
		this.activity.dismissDialog();
	}

	final WebviewActivity activity;

}
