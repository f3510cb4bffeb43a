package com.alibaba.mobileim.utility;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Pictures kept in memory by key (a url or a path), one cache per kind (2: the chat's pictures);
 * each holds up to an eighth of the memory the app may use.
 */
public class BitmapCache {
	/**
	 * Up to eight kinds; a ninth drops the least recently used cache with its pictures.
	 */
	private static final LruCache<Integer, BitmapCache> caches = new LruCache<Integer, BitmapCache>(8);
	private final LruCache<String, Bitmap> bitmaps;

	private BitmapCache() {
		// Sized in bytes: with a 64 MB heap limit each cache holds 8 MB of pictures.
		bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Must be in bytes, the unit of the limit above.
				return value.getByteCount();
			}
		};
	}

	public static synchronized BitmapCache getInstance(int type) {
		BitmapCache cache = caches.get(type);
		if (cache == null) {
			cache = new BitmapCache();
			caches.put(type, cache);
		}
		return cache;
	}

	/** Empties every cache (when memory runs short). */
	public static synchronized void clearCache() {
		for (BitmapCache cache : caches.snapshot().values()) {
			cache.bitmaps.evictAll();
		}
	}

	public Bitmap get(String key) {
		// LruCache rejects null keys, so they are answered here.
		return key == null ? null : bitmaps.get(key);
	}

	public void save(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			bitmaps.put(key, bitmap);
		}
	}
}
