/*
 * Keeps one lazily created a_2 in a static field, built from the first Context passed in. It also
 * builds c_2 option objects from a drawable resource.
 */
package com.ixtelin.online.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.c.a.a_2;
import com.c.a.a.c_2;

public class ImageLoaders {

	private static a_2 instance;

	private ImageLoaders() {
	}

	/**
	 * Later calls ignore their context and return the instance created first.
	 */
	public static a_2 getInstance(Context context) {
		if (instance == null) {
			instance = new a_2(context);
		}
		return instance;
	}

	public static c_2 createOptions(Context ctx, int resId) {
		c_2 options = new c_2();
		// resId is looked up once for b and again for a.
		options.b(ctx.getResources().getDrawable(resId));
		options.a(ctx.getResources().getDrawable(resId));
		options.a(Bitmap.Config.RGB_565);
		return options;
	}
}
