/*
 * Displays a bitmap with rounded corners on a com.e.a.b.e.c_2 target. With mode 1, the a method
 * gives the target the result of RoundedCornerUtil.roundBitmap. With any other mode it builds a
 * RoundedDrawable, which paints a rounded rectangle through a bitmap shader. RoundedDrawable
 * computes its drawing rectangle and shader scale in onBoundsChange, and drawRect starts empty, so
 * nothing is painted until the bounds are set.
 */
package com.ixtelin.online.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.ixtelin.online.util.RoundedCornerUtil;

/**
 * Can display {@link Bitmap bitmap} with round corner. This implementation works only with
 * {@link com.e.a.b.e.c_2}.<br />
 */

public class RoundedCornerDisplayer implements com.e.a.b.c.a_2 {

	protected final int cornerRadius;
	protected final int inset;
	protected final int mode;
	/**
	 * @param cornerRadius
	 *            Rounded corner radius (in pixels)
	 */
	public RoundedCornerDisplayer(int cornerRadius) {
		// Mode 0 and no margin, which selects the RoundedDrawable path.
		this(cornerRadius, 0);
	}
	
	
	public RoundedCornerDisplayer(int cornerRadius , int mode) {
		this(cornerRadius, 0, mode);
	}

	/**
	 * @param cornerRadius
	 *            Rounded corner radius (in pixels)
	 * @param marginPixels
	 *            Margin (in pixels)
	 */
	public RoundedCornerDisplayer(int cornerRadius, int marginPixels, int mode) {
		this.cornerRadius = cornerRadius;
		this.inset = marginPixels;
		this.mode = mode;
	}

	@Override
	public void a(Bitmap bitmap, com.e.a.b.e.a_2 imageAware, com.e.a.b.a.f loadedFrom) {
		if (!(imageAware instanceof com.e.a.b.e.c_2)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		if (mode == 1) {
			// Prints the bitmap size to standard output on every mode-1 display.
			System.out.println("display bounds.width() = " + bitmap.getWidth() + " bounds.height() = " + bitmap.getHeight());
			imageAware.a(RoundedCornerUtil.roundBitmap(mode, bitmap, cornerRadius));
		} else {
			// The drawable always receives mode 0 here, so its mode-1 branches run only when
			// RoundedDrawable is constructed directly with 1.
			imageAware.a(new RoundedDrawable(bitmap, cornerRadius, inset, 0));
		}
	}

	public static class RoundedDrawable extends Drawable {

		protected final float radius;
		protected final int inset;
		protected final int mode;

		protected final BitmapShader shader;

		protected final RectF drawRect = new RectF();
		protected final RectF imageRect;

		protected final Paint paint;
		protected final Bitmap bitmap;
		protected final int bitmapWidth;
		protected final int bitmapHeight;

		public RoundedDrawable(Bitmap bitmap, int cornerRadius, int marginPixels,int mode) {
			this.bitmap = bitmap;
			radius = cornerRadius;
			inset = marginPixels;
			this.mode = mode;

			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			imageRect = new RectF(marginPixels, marginPixels, bitmap.getWidth() - marginPixels, bitmap.getHeight()
					- marginPixels);
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();

			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);
			// SRC_IN paints the bitmap only where the destination already has pixels, so in mode 1
			// the rounded shape shows only over existing content.
			if (mode == 1) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			}
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// Mode 0 insets all four sides. Mode 1 keeps the top-left corner at 0,0 and trims
			// inset only from the right and bottom. Example: bounds 200x100 with inset 10 give
			// (10,10,190,90) in mode 0 and (0,0,190,90) in mode 1.
			if (mode == 1) {
				drawRect.set(0, 0, bounds.width() - inset, bounds.height() - inset);
			} else {
				drawRect.set(inset, inset, bounds.width() - inset, bounds.height() - inset);
			}
			Matrix matrix = new Matrix();
			// Scales uniformly by the larger ratio of the full bounds, not drawRect, with no
			// translation. The margin therefore crops the image rather than shrinking it. Example:
			// a bitmap 400x100 in bounds 200x100 gives max(0.5, 1.0) = 1.0, so the right half of
			// the bitmap falls outside.
			float scale = Math.max((float) bounds.width() / bitmapWidth, (float) bounds.height() / bitmapHeight);
			matrix.postScale(scale, scale);

			shader.setLocalMatrix(matrix);
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(drawRect, radius, radius, paint);
		}

		@Override
		public int getOpacity() {
			// TRANSLUCENT because the area outside the rounded corners is left transparent.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

	}
}
