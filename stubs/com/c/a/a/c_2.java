// Stands in for the obfuscated HTTP client library's bitmap display settings (com.c.a.a.c_2),
// which ImageLoaders fills in: the drawables shown while loading and after a failure, and the
// decoding config.
package com.c.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class c_2 {
	private Drawable loadingDrawable;
	private Drawable failedDrawable;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	/** The drawable shown while loading. */
	public void b(Drawable drawable) {
		loadingDrawable = drawable;
	}

	/** The drawable shown when loading fails. */
	public void a(Drawable drawable) {
		failedDrawable = drawable;
	}

	public void a(Bitmap.Config config) {
		bitmapConfig = config;
	}
}
