package com.ixtelin.online.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label that can flip about its centre (FlipAnimation) when its text changes.
 */
public class RotateTextView extends TextView {

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts one flip; call it when the text is about to change.
	 */
	public void animateChange() {
		// The pivot uses the current size, which is 0 before layout, so call this only once the
		// view is laid out.
		startAnimation(new FlipAnimation(getWidth() / 2f, getHeight() / 2f, FlipAnimation.ROTATE_DEFAULT));
	}

	public void stopAnimation() {
		clearAnimation();
	}
}
