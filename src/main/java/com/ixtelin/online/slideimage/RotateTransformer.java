/*
 * Tilts each page about its vertical axis by 30 degrees per unit of distance from position 0,
 * pivoting on its top centre. It also shifts the page sideways by the amount that the perspective
 * rotation pulls its corner inward. All calls share one static matrix, camera and point buffer,
 * and each call overwrites them.
 */
package com.ixtelin.online.slideimage;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public class RotateTransformer extends PageTransformer {
	private static final Matrix matrix = new Matrix();
	private static final Camera camera = new Camera();
	private static final float[] points = new float[2];

	@Override
	protected void transformPage(View view, float position) {

		// Negative positions tilt positively and others negatively: position -0.5 gives 15
		// degrees, 0.5 gives -15, and 1 gives -30.
		final float rotation = (position < 0 ? 30f : -30f) * Math.abs(position);
		ViewHelper.setTranslationX(view, calculateRotationOffset(rotation, view.getWidth(),
				view.getHeight()));

		ViewHelper.setPivotX(view, view.getWidth() * 0.5f);
		ViewHelper.setPivotY(view, 0);
		ViewHelper.setRotationY(view, rotation);

	}

	protected static final float calculateRotationOffset(final float pRotation,
			final int pWidth, final int pHeight) {
		/* Reset. */
		matrix.reset();

		// Saving and restoring around the rotation keeps rotations from piling up on the shared
		// camera between calls.
		camera.save();
		camera.rotateY(Math.abs(pRotation));
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preTranslate(-pWidth * 0.5f, -pHeight * 0.5f);
		matrix.postTranslate(pWidth * 0.5f, pHeight * 0.5f);

		points[0] = pWidth;
		points[1] = pHeight;

		matrix.mapPoints(points);

		return (pRotation > 0 ? 1.0f : -1.0f) * (pWidth - points[0]);
	}

}
