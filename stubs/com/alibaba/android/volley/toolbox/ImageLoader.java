// Stands in for the image library's image loader (com.alibaba.android.volley.toolbox.ImageLoader,
// which no registry serves under this name): a picture is taken from the memory cache it is given,
// else fetched through the request queue, decoded on a worker thread, kept in that cache and
// handed to the listener on the main thread (after the batched response delay).
package com.alibaba.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.volley.RequestQueue;

public class ImageLoader {
	private final RequestQueue queue;
	private final ImageCache cache;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int batchedResponseDelay = 100;

	public interface ImageCache {
		Bitmap getBitmap(String url);

		void putBitmap(String url, Bitmap bitmap);
	}

	public interface ImageListener {
		/** isImmediate: the picture came from memory, within the get call. */
		void onResponse(Bitmap bitmap, boolean isImmediate);

		void onErrorResponse();
	}

	public ImageLoader(RequestQueue queue, ImageCache cache) {
		this.queue = queue;
		this.cache = cache;
	}

	public void setBatchedResponseDelay(int delay) {
		batchedResponseDelay = delay;
	}

	public void get(final String url, final ImageListener listener) {
		Bitmap cached = cache.getBitmap(url);
		if (cached != null) {
			listener.onResponse(cached, true);
			return;
		}
		queue.add(new Runnable() {
			@Override
			public void run() {
				byte[] data = queue.fetch(url);
				final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					cache.putBitmap(url, bitmap);
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							listener.onResponse(bitmap, false);
						} else {
							listener.onErrorResponse();
						}
					}
				}, batchedResponseDelay);
			}
		});
	}
}
