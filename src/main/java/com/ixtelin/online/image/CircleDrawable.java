/*
 * Draws a bitmap clipped to a circle by filling a circle with a Paint whose shader is the bitmap.
 * The shader scale and the radius both depend on the bounds, so onBoundsChange recomputes both
 * whenever the bounds change. The bitmap is scaled uniformly until it covers the bounds and is
 * anchored at the top-left, so the excess on the longer side is cut off at the right or the
 * bottom.
 */
package com.ixtelin.online.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 实现 Drawable 用来显示圆形图片<br />
 */
public class CircleDrawable extends Drawable {
	public static final String TAG = "CircleDrawable";

	// 渲染机制，用来显示BitmapShader
	protected final BitmapShader shader;
	protected final Paint paint;

	protected Bitmap bitmap;
	/**
	 * Set only by updateRadius, so it stays 0 until the bounds first change.
	 */
	protected float radius;
	/**
	 * Only shrinks the radius; no border stroke is drawn anywhere in this class.
	 */
	protected final int borderWidth;

	public CircleDrawable(Bitmap bitmap) {
		this(bitmap, 0);
	}

	public CircleDrawable(Bitmap bitmap, int borderWidth) {
		this.borderWidth = borderWidth;
		this.bitmap = bitmap;
		// 根据Bitmap生成渲染机制
		shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		paint = new Paint();
		paint.setAntiAlias(true);// 设置抗锯齿
		paint.setShader(shader);// 设置渲染机制
	}

	// 边界改变时更新渲染矩阵和半径
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateShaderMatrix();
		updateRadius();
	}

	// 重写draw函数，绘制圆形图片
	@Override
	public void draw(Canvas canvas) {

		Rect rect = getBounds();
		// The centre is taken as half the width and half the height, which matches the centre of
		// the bounds when the bounds start at 0,0.
		canvas.drawCircle(rect.width() / 2.0f, rect.height() / 2.0f, radius, paint);
	}

	@Override
	public int getOpacity() {
		// TRANSLUCENT because everything outside the circle is left transparent.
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

	// 根据Rect,Bitmap更新渲染矩阵
	public void updateShaderMatrix() {
		Rect drawableRect = getBounds();// 获取Rect对象
		if (drawableRect != null) {
			Matrix matrix = new Matrix();// 定义矩阵
			float scale;// 缩放值
			scale = (float) drawableRect.width() / bitmap.getWidth();// 计算x方向上所需要缩放的值
			float scaleY = (float) drawableRect.height() / bitmap.getHeight();// 计算y方向上所需要缩放的值
			// Keeps the larger of the two factors so the scaled bitmap covers the bounds on both
			// axes. Example: bounds 100x100 and a bitmap 200x100 give 0.5 and 1.0, so the scale is
			// 1.0 and the circle shows the left 100 pixels of the bitmap.
			if (!(scale > scaleY)) {// 当x方向缩放值不大于y方向缩放值
				scale = scaleY;// 选用y方向的缩放值
			}
			matrix.postScale(scale, scale);// 根据缩放值改变矩阵的缩放比例
			shader.setLocalMatrix(matrix);// 将矩阵赋值到渲染机制对象中
		}
	}

	// 取宽高中较小的一半减去边框宽度作为半径
	public void updateRadius() {
		Rect bounds = getBounds();
		// Example: bounds 120x80 with borderWidth 4 give 80 / 2 - 4 = 36. A borderWidth larger
		// than half the smaller side makes the radius negative.
		if (bounds.width() < bounds.height()) {
			radius = bounds.width() / 2.0f - borderWidth;
		} else {
			radius = bounds.height() / 2.0f - borderWidth;
		}
	}
}
