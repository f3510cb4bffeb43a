/*
 * Displays a loaded bitmap as a circle. Its a method accepts only a com.e.a.b.e.c_2 target and
 * throws IllegalArgumentException for any other type. It then hands the target a CircleDrawable
 * built from the bitmap and borderWidth.
 */
package com.ixtelin.online.image;

import android.graphics.Bitmap;

/**
 * 显示圆形图片<br />   
 */
public class CircleBitmapDisplayer implements com.e.a.b.c.a_2 {

	protected final int borderWidth;

	/**
	 * A border of 0 makes the circle's radius exactly half the smaller side of the bounds.
	 */
	public CircleBitmapDisplayer() {
		this(0);
	}

	/**
	 * @param borderWidth
	 *            Wide round border
	 */
	public CircleBitmapDisplayer(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	@Override
	public void a(Bitmap bitmap, com.e.a.b.e.a_2 imageAware, com.e.a.b.a.f loadedFrom) {
		if (!(imageAware instanceof com.e.a.b.e.c_2)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}

		imageAware.a(new CircleDrawable(bitmap, borderWidth));
	}

}
