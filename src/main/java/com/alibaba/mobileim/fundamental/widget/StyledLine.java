package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

/**
 * A line of a template message through the middle of its view: vertical (orientation 1) or
 * horizontal (2), solid (style 4) or dotted (3), in its colour.
 */
public class StyledLine extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The default is horizontal, and any value but 1 also draws horizontal.
	 */
	private int orientation = 2;

	public StyledLine(Context context) {
		super(context);
		paint.setColor(Color.GRAY);
		// The line is 2 px wide and gray until setColor is called.
		paint.setStrokeWidth(2);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setStyle(int style) {
		// Only style 3 is dotted, with 4 px dashes and 4 px gaps. Every other style is solid.
		paint.setPathEffect(style == 3 ? new DashPathEffect(new float[] { 4, 4 }, 0) : null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (orientation == 1) {
			canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
		} else {
			canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
		}
	}
}
