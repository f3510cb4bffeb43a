package com.alibaba.mobileim.fundamental.graphic;

import android.graphics.Bitmap;

/**
 * A frame of a GIF picture: the whole picture as it shows then, and how long it shows (ms).
 */
public class GifFrame {
	private final Bitmap image;
	/**
	 * This is in milliseconds, from the graphic control's hundredths of a second. It is 0 when no
	 * control came before the image.
	 */
	private final int delay;

	public GifFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}

	public Bitmap getImage() {
		return image;
	}

	public int getDelay() {
		return delay;
	}
}
