/*
 * Shows a list of frames one at a time on a main-looper handler: showFrame sets the bitmap and
 * posts the shared runnable, which steps the index modulo the list size, so play loops until
 * stopPlay removes the post.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.graphic.GifFrame;

import java.util.List;

/**
 * Plays the frames of a GIF picture over and over, each for its delay.
 */
public class GifView extends ImageView {
	/**
	 * Floor in ms for a frame's delay, so a frame with delay 0 shows for 20 ms.
	 */
	private static final int MIN_DELAY = 20;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<GifFrame> frames;
	private int current;
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			showFrame((current + 1) % frames.size());
		}
	};

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFrames(List<GifFrame> frames) {
		stopPlay();
		this.frames = frames;
	}

	public void startPlay() {
		stopPlay();
		if (frames != null && !frames.isEmpty()) {
			showFrame(0);
		}
	}

	public void stopPlay() {
		handler.removeCallbacks(next);
	}

	private void showFrame(int index) {
		current = index;
		GifFrame frame = frames.get(index);
		setImageBitmap(frame.getImage());
		// A single frame stays shown with nothing posted.
		if (frames.size() > 1) {
			handler.postDelayed(next, Math.max(MIN_DELAY, frame.getDelay()));
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopPlay();
		super.onDetachedFromWindow();
	}
}
