/*
 * Plays a GIF decoded with Movie. setMovieResource decodes a raw resource, clears the clock and
 * asks for a new layout, and onMeasure then sizes the view to the movie plus padding. onDraw picks
 * the frame from the time elapsed since the first draw and posts the next frame, so the animation
 * runs only while onDraw keeps being called; startTime, shared by these methods, restarts playback
 * at zero after each new resource.
 */
package com.ixtelin.online.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF from a raw resource in a loop, scaled to fit the view.
 */
public class GifView extends View {

	private Movie movie;
	/**
	 * 0 means not started; the first onDraw stores the current uptime here.
	 */
	private long startTime;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only in software.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int rawId) {
		movie = Movie.decodeStream(getResources().openRawResource(rawId));
		startTime = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (startTime == 0) {
			startTime = now;
		}
		int duration = movie.duration();
		// The time wraps within the duration: with a 1000 ms movie, 2350 ms after start sets frame
		// time 350.
		movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
		// The smaller ratio keeps the aspect ratio: a 100x50 movie in 300x300 of content space
		// scales by 3 to 300x150.
		float scale = Math.min((float) (getWidth() - getPaddingLeft() - getPaddingRight()) / movie.width(),
				(float) (getHeight() - getPaddingTop() - getPaddingBottom()) / movie.height());
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.scale(scale, scale);
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0 && getVisibility() == View.VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
