/*
 * Keeps bitmaps in one process-wide static map keyed by string; putting a repeated key replaces
 * the earlier bitmap.
 */
package com.ixtelin.online.util;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache2 {

	private static HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public static void put(String key, Bitmap bitmap) {
		bitmaps.put(key, bitmap);
	}

	public static Bitmap get(String key) {
		return bitmaps.get(key);
	}

}
