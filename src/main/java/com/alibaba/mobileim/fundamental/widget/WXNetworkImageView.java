package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.android.volley.toolbox.ImageLoader;

/**
 * A picture of the IM screens loaded from its url: the default picture shows until it comes, the
 * error picture when it can't be had. A view that is not enabled loads nothing. A later url
 * replaces an earlier one still loading.
 */
public class WXNetworkImageView extends ImageView {
	private boolean enable = true;
	private int defaultImageResId;
	private int errorImageResId;
	private String url;

	public WXNetworkImageView(Context context) {
		super(context);
	}

	public WXNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public void setDefaultImageResId(int resId) {
		defaultImageResId = resId;
		// Fills only an empty view, so a default set after a picture has arrived does not cover
		// it.
		if (getDrawable() == null) {
			setImageResource(resId);
		}
	}

	public void setErrorImageResId(int resId) {
		errorImageResId = resId;
	}

	/**
	 * Shows the default picture first, so a reused view never keeps the previous url's picture
	 * while the new one loads or when loading is skipped.
	 */
	public void setImageUrl(final String url, ImageLoader loader) {
		this.url = url;
		setImageResource(defaultImageResId);
		if (!enable || TextUtils.isEmpty(url)) {
			return;
		}
		loader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(Bitmap bitmap, boolean isImmediate) {
				// Each listener keeps the url it asked for, so an answer for a url since replaced
				// is dropped.
				if (url.equals(WXNetworkImageView.this.url)) {
					setImageBitmap(bitmap);
				}
			}

			@Override
			public void onErrorResponse() {
				if (url.equals(WXNetworkImageView.this.url)) {
					setImageResource(errorImageResId);
				}
			}
		});
	}
}
