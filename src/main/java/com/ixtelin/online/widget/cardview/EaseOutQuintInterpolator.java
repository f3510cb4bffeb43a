/*
 * Ease-out quintic curve, f^5 + 1 with f = t - 1: an input of 0 maps to 0, 0.5 to 0.96875, and 1
 * to 1.
 */
package com.ixtelin.online.widget.cardview;

import android.view.animation.Interpolator;

class EaseOutQuintInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		float f = input - 1.0F;
		return f * (f * f * f * f) + 1.0F;
	}
}
