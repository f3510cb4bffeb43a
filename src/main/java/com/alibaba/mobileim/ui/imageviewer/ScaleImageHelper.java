/*
 * Touch handler that pans, pinch-zooms and double-tap-zooms an ImageView by editing its image
 * matrix. The constructor registers it as the view's touch listener, but initScale must run before
 * touches show, because refreshView only applies the matrix once inited is set. minZoom derives
 * the scale limits from screen and image width, and center keeps the mapped image centred or flush
 * with the screen edges after each change. Devices without multitouch get ZoomControls buttons
 * instead. A press that moves at most 50 pixels and gets no second press or second finger reports
 * to CancelModeTouchListener 800 ms after release.
 */
package com.alibaba.mobileim.ui.imageviewer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class ScaleImageHelper implements View.OnTouchListener {
	/**
	 * Delay after release before a still-valid lone tap is reported.
	 */
	private static final long CANCEL_TIME = 800l;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	// 最大缩放比例
	private static final int MAX_SCALE = 3;

	/**
	 * Scale used by the zoom buttons and double tap; pinch zooming does not update it.
	 */
	float matrixScale = 1;
	private float midScale = 1;
	float minScaleR = 0.3f;
	ImageView imageView;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	// 手指初始按下位置
	private PointF start = new PointF();
	// 两指按下中间坐标
	private PointF mid = new PointF();
	/**
	 * Also read by the delayed Runnable posted in onTouch.
	 */
	volatile int mode = NONE;
	// 两只手指压下时的距离
	private float oldDist;
	private int width;
	private int height;
	private int screenWidth;
	private int screenHeight;
	private Context context;
	private ZoomControls zoomControls;
	volatile boolean canCancel;
	private long firstTime;
	/**
	 * Counts presses in a possible double tap: 1 after the first, reset to 0 after the second or
	 * while pinching.
	 */
	private int clickTime;
	private Handler handler = new Handler();
	private boolean inited;
	CancelModeTouchListener listener;

	public ScaleImageHelper(Context context, ImageView iv, ZoomControls zoomControls, int width, int height,
			int screenWidth, int screenHeight) {
		this.context = context;
		this.imageView = iv;
		this.zoomControls = zoomControls;
		this.width = width;
		this.height = height;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.imageView.setOnTouchListener(this);
	}

	/**
	 * Resets the matrix to the middle scale, centres it and shows zoom buttons only when
	 * multitouch is missing.
	 */
	public void initScale() {
		inited = true;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		matrix = new Matrix();
		minZoom();
		center();
		imageView.setImageMatrix(matrix);
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
			initZoomListener();
		}
	}

	/**
	 * Example: screenWidth 1080 and image width 2160 give minScaleR 1080 / 2160 / 2 = 0.25 and
	 * midScale 0.5; width 540 gives 1.0, so both are capped at 1.
	 */
	private void minZoom() {
		minScaleR = (float) screenWidth / width / 2.f;
		if (minScaleR > 1.0f) {
			minScaleR = 1.0f;
		}
		midScale = minScaleR * 2;
		if (midScale > 1.0f) {
			midScale = 1.0f;
		}
		matrix.setScale(midScale, midScale);
	}

	/**
	 * Matches the current X scale against midScale: at the middle scale it jumps to 3 and shifts
	 * left and up by 3/2 of the image size in integer maths (width 400 gives -600); otherwise it
	 * returns to midScale at the origin. refreshView then re-centres.
	 */
	private void doubleClickScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		if (Math.abs(values[0] - midScale) < 0.0000001) {
			matrix.setScale(MAX_SCALE, MAX_SCALE);
			matrixScale = MAX_SCALE;
			matrix.postTranslate(width * -MAX_SCALE / 2, height * -MAX_SCALE / 2);
		} else {
			matrixScale = midScale;
			matrix.setScale(matrixScale, matrixScale);
		}
	}

	/**
	 * Each button press multiplies the scale by 1.25 or its inverse 0.8, only while matrixScale is
	 * at most 3 or at least minScaleR, then re-centres.
	 */
	private void initZoomListener() {
		if (!zoomControls.isShown()) {
			zoomControls.show();
			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (matrixScale <= MAX_SCALE) {
						matrixScale *= 1.25f;
						matrix.postScale(1.25f, 1.25f);
						savedMatrix.set(matrix);
						center();
						imageView.setImageMatrix(matrix);
					}
				}
			});
			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (matrixScale >= minScaleR) {
						matrixScale *= 0.8f;
						matrix.postScale(0.8f, 0.8f);
						savedMatrix.set(matrix);
						center();
						imageView.setImageMatrix(matrix);
					}
				}
			});
		}
	}

	// 计算两点间距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	final void center() {
		center(true, true);
	}

	/**
	 * Maps the image bounds through the matrix. An axis smaller than the screen is centred; a
	 * larger one closes any gap at the start or end edge. Example: screenWidth 1080, mapped width
	 * 600 at left 100 gives deltaX 240 - 100 = 140.
	 */
	private void center(boolean horizontal, boolean vertical) {
		float deltaX = 0;
		float deltaY = 0;
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, width, height);
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();
		if (vertical) {
			deltaY = 0;
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = imageView.getHeight() - rect.bottom;
			}
		}

		if (horizontal) {
			deltaX = 0;
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	// 计算中点位置
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 限制最大最小缩放比例
	private void CheckView() {
		// Limits apply only while pinching: below minScaleR the matrix resets to plain minimum
		// scale, above 3 it rescales by 3 / scale, so 4.5 becomes 3. Centring always follows.
		if (mode == ZOOM) {
			float[] values = new float[9];
			matrix.getValues(values);
			if (values[Matrix.MSCALE_X] < minScaleR) {
				matrix.setScale(minScaleR, minScaleR);
			}
			if (values[Matrix.MSCALE_X] > MAX_SCALE) {
				float p = MAX_SCALE / values[Matrix.MSCALE_X];
				matrix.postScale(p, p);
			}
		}
		center();
	}

	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK strips the pointer index so secondary-finger events match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			clickTime++;
			if (clickTime == 1) {
				firstTime = System.currentTimeMillis();
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				canCancel = true;
			} else if (clickTime == 2) {
				// A second press within 1000 ms and 50 pixels of the first zooms by double tap;
				// otherwise it starts a new drag. Both paths end tap reporting and reset the
				// count.
				if (System.currentTimeMillis() - firstTime < 1000 && Math.abs(event.getX() - start.x) < 50
						&& Math.abs(event.getY() - start.y) < 50) {
					doubleClickScale();
					mode = NONE;
					refreshView();
				} else {
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
				}
				canCancel = false;
				clickTime = 0;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Pinching starts only when the fingers are over 10 pixels apart, keeping oldDist away
			// from zero as a divisor.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			canCancel = false;
			break;
		case MotionEvent.ACTION_UP:
			if (canCancel) {
				handler.postDelayed(new Runnable() {

					public void run() {
						// Re-checked when it runs, so a drag, pinch or second press during the
						// delay stops the report.
						if (mode == NONE && canCancel && listener != null) {
							listener.modeInCancel();
						}
					}
				}, CANCEL_TIME);
			}
			// falls through: both release cases reset the mode
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				// Each move rebuilds from the matrix saved at press time plus the total offset, so
				// steps do not pile up.
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Scale is relative to the spacing at pinch start, about the midpoint: 200 to
					// 300 pixels gives 1.5.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
				clickTime = 0;
			}
			// Movement over 50 pixels on either axis rules out a tap.
			if (Math.abs(event.getX() - start.x) > 50 || Math.abs(event.getY() - start.y) > 50) {
				canCancel = false;
			}
			refreshView();
			break;
		default:
			break;
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/**
	 * Before initScale, touches still change the matrix, but nothing is clamped or shown.
	 */
	private void refreshView() {
		if (inited) {
			CheckView();
			imageView.setImageMatrix(matrix);
		}
	}

	public void setCancelModeTouchListener(CancelModeTouchListener listener) {
		this.listener = listener;
	}

	public static interface CancelModeTouchListener {
		void modeInCancel();
	}
}
