// Stands in for nineoldandroids' ViewHelper under its obfuscated name (com.d.c.a_2, which no
// registry serves), handing on to the served library's ViewHelper.
package com.d.c;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public final class a_2 {

	private a_2() {
	}

	public static void i(View view, float translationX) {
		ViewHelper.setTranslationX(view, translationX);
	}

	public static void b(View view, float pivotX) {
		ViewHelper.setPivotX(view, pivotX);
	}

	public static void c(View view, float pivotY) {
		ViewHelper.setPivotY(view, pivotY);
	}

	/** The rotation about the vertical axis, in degrees. */
	public static void f(View view, float rotationY) {
		ViewHelper.setRotationY(view, rotationY);
	}
}
