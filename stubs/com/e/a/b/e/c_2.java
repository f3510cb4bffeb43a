// Stands in for Universal Image Loader's ImageViewAware under its obfuscated name
// (com.e.a.b.e.c_2): an ImageView target, handing on to the served library's ImageViewAware.
package com.e.a.b.e;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class c_2 implements a_2 {
	private final ImageViewAware imageAware;

	public c_2(ImageViewAware imageAware) {
		this.imageAware = imageAware;
	}

	@Override
	public boolean a(Drawable drawable) {
		return imageAware.setImageDrawable(drawable);
	}

	@Override
	public boolean a(Bitmap bitmap) {
		return imageAware.setImageBitmap(bitmap);
	}
}
