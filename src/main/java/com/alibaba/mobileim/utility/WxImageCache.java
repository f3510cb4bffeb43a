package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.channel.util.WXUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The IM screens' picture cache of a folder: pictures by key (a url or a local path) in memory,
 * and on disk in the folder as PNG files named by the key's MD5, so they outlive the process.
 */
public class WxImageCache implements ImageLoader.ImageCache {
	/**
	 * One cache per folder, so all callers for a folder share its memory part.
	 */
	private static final Map<String, WxImageCache> caches = new HashMap<String, WxImageCache>();
	private final String dir;
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private WxImageCache(String dir) {
		this.dir = dir;
	}

	/**
	 * Synchronized so two first calls for one folder get the same cache.
	 */
	public static synchronized WxImageCache findOrCreateCache(Context context, String dir) {
		WxImageCache cache = caches.get(dir);
		if (cache == null) {
			cache = new WxImageCache(dir);
			caches.put(dir, cache);
		}
		return cache;
	}

	private File file(String key) {
		return new File(dir, WXUtil.getMD5FileName(key));
	}

	@Override
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = memory.get(key);
		// A memory miss falls back to the file, and a decoded file goes back into memory.
		if (bitmap == null && file(key).isFile()) {
			bitmap = BitmapFactory.decodeFile(file(key).getPath());
			if (bitmap != null) {
				memory.put(key, bitmap);
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		// A null key or bitmap is ignored rather than stored.
		if (key == null || bitmap == null) {
			return;
		}
		memory.put(key, bitmap);
		FileTools.writeBitmap(dir, WXUtil.getMD5FileName(key), bitmap, "PNG");
	}

	public void removeBitmap(String key) {
		memory.remove(key);
		// Both copies go, so a later getBitmap cannot find the picture on disk.
		file(key).delete();
	}
}
