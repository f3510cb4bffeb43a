/*
 * Animates a view rotating about its vertical axis through a given center. The view turns edge-on
 * at the midpoint and is pushed back in depth, and an optional callback runs on every frame.
 */
package com.ixtelin.online.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

	public static final boolean ROTATE_FORWARD = false;
	public static final boolean ROTATE_REVERSE = true;
	public static final boolean ROTATE_DEFAULT = false;

	public static final float MAX_DEPTH = 310.0F;
	public static final long DURATION_MS = 800L;

	private Camera camera;
	private ProgressListener listener;

	private final float centerX;
	private final float centerY;
	private final boolean reverse;

	public FlipAnimation(float centerX, float centerY,
			boolean reverse) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
		setDuration(800L);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, so applyTransformation relies on initialize having run
		// first, which the animation framework does.
		this.camera = new Camera();
	}

	public void setProgressListener(ProgressListener listener) {
		this.listener = listener;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation transformation) {

		if (listener != null) {
			listener.onProgress(interpolatedTime);
		}

		float startAngle, endAngle;
		if (this.reverse) {
			startAngle = 180.0F;
			endAngle = 0.0F;
		} else if (!this.reverse) {
			startAngle = 180.0F;
			endAngle = 360.0F;
		} else {
			startAngle = 0.0F;
			endAngle = 0.0F;
		}

		// Forward: t 0.25 gives 315, and t 0.75 gives 225 - 180 = 45, ending at 0. Reverse: t 0.25
		// gives 45, and t 0.75 gives -45, also ending at 0. Past the halfway point 180 is
		// subtracted, so the second half turns back toward facing the viewer.
		float rotateY = (startAngle - endAngle) * interpolatedTime + endAngle;
		float depth = 0.0F;

		if (interpolatedTime > 0.5F) {
			rotateY -= 180.0F;
		}

		// Depth peaks at 155 when t is 0.5 and is 0 at both ends.
		depth = MAX_DEPTH * (0.5F - Math.abs(interpolatedTime - 0.5F));

		Matrix matrix = transformation.getMatrix();
		camera.save();
		camera.translate(0.0F, 0.0F, depth);
		camera.rotateY(rotateY);
		camera.getMatrix(matrix);
		camera.restore();
		// The pre and post translations move the rotation pivot to centerX, centerY.
		matrix.preTranslate(-this.centerX, -this.centerY);
		matrix.postTranslate(this.centerX, this.centerY);
	}

	public static abstract interface ProgressListener {
		public abstract void onProgress(float interpolatedTime);
	}
}
