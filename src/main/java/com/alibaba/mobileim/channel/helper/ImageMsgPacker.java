package com.alibaba.mobileim.channel.helper;

import android.content.Context;
import android.graphics.Rect;

import com.alibaba.mobileim.channel.service.IImageMsgPacker;

/**
 * Sizes of image messages on screen: the size assumed for an image that gives none, and the
 * preview an image is shown at (its shape kept, fit into a 160dp square).
 */
public class ImageMsgPacker extends IImageMsgPacker.Stub {
	private static final int MAX_PREVIEW_DP = 160;
	private static final int DEFAULT_DP = 120;
	private static final int DEFAULT_GIF_DP = 100;
	private final float density;

	public ImageMsgPacker(Context context) {
		// Without a context the density is 1, so dp values are taken as pixels.
		density = context == null ? 1f : context.getResources().getDisplayMetrics().density;
	}

	private int dp(int value) {
		// E.g. at density 2.75, 160dp rounds to 440 px and 120dp to 330 px.
		return Math.round(value * density);
	}

	@Override
	public Rect getOriImageSize() {
		// The original size is taken to be the full 160dp square.
		return new Rect(0, 0, dp(MAX_PREVIEW_DP), dp(MAX_PREVIEW_DP));
	}

	/** The preview of an image of the given size; the default preview for an empty one. */
	@Override
	public Rect getPreImageSize(Rect source) {
		// A null source or a side of 0 or less gets the default 120dp square.
		if (source == null || source.width() <= 0 || source.height() <= 0) {
			return new Rect(0, 0, getDefaultWidth(), getDefaultHeight());
		}
		int max = dp(MAX_PREVIEW_DP);
		// The scale is capped at 1, so small images are never enlarged. E.g. 800x400 with a 440 px
		// limit scales by 0.55 to 440x220.
		float scale = Math.min(1f, (float) max / Math.max(source.width(), source.height()));
		// Each side is at least 1 px. E.g. 4000x1 at scale 0.11 would round its height to 0.
		return new Rect(0, 0, Math.max(1, Math.round(source.width() * scale)),
				Math.max(1, Math.round(source.height() * scale)));
	}

	@Override
	public String getDefaultImageFormat() {
		return "jpg";
	}

	public int getDefaultWidth() {
		return dp(DEFAULT_DP);
	}

	public int getDefaultHeight() {
		return dp(DEFAULT_DP);
	}

	public int getDefaultGifWidth() {
		return dp(DEFAULT_GIF_DP);
	}

	public int getDefaultGifHeight() {
		return dp(DEFAULT_GIF_DP);
	}
}
