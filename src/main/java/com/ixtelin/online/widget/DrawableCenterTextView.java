package com.ixtelin.online.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A one-line text view whose left drawable and text are centred together as one group, e.g. an
 * icon followed by a count.
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must stay left-aligned: onDraw shifts from the left edge, so centre gravity would shift
		// the content twice.
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The group is laid out from the left, so shifting the canvas by half the free width
		// centres it.
		Drawable left = getCompoundDrawables()[0];
		// Measured as a single line, as this view is meant to hold.
		float contentWidth = getPaint().measureText(getText().toString());
		if (left != null) {
			contentWidth += left.getIntrinsicWidth() + getCompoundDrawablePadding();
		}
		float free = getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth;
		canvas.save();
		// Wider content gives a negative free width and no shift; width 200, no padding and
		// content 120 shift by 40.
		canvas.translate(Math.max(free, 0) / 2, 0);
		super.onDraw(canvas);
		canvas.restore();
	}
}
