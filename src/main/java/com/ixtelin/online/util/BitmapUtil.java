/*
 * Shrinks and captures bitmaps. compressAndSample and decodeSampled both JPEG-encode a bitmap in
 * memory, then read only its bounds. From the longer side they pick an integer inSampleSize and
 * decode a smaller copy. compressAndSample then passes that copy through compressToLimit, which
 * re-encodes it at falling quality. captureView returns a view's drawing cache.
 */
package com.ixtelin.online.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	public static Bitmap captureView(View view) {
		// The drawing cache is built first so getDrawingCache has content to return.
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	public static Bitmap compressAndSample(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division makes this true from 1,049,600 bytes up, and in that case the bitmap is
        // encoded once more at quality 50.
        if (baos.toByteArray().length/1024 > 1024) {
        	baos.reset();
        	int quality = 50;
        	bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	// With inJustDecodeBounds set, the decode only fills outWidth and outHeight; the flag is
    	// cleared before the real decode.
    	opts.inJustDecodeBounds = true;
    	BitmapFactory.decodeStream(bais, null, opts);
    	opts.inJustDecodeBounds = false;
    	int w = opts.outWidth;
    	int h = opts.outHeight;

    	float compressTo = 240;
    	float compressToW = 400;
    	int size = 1;
    	// Landscape images are sampled against 240 and portrait ones against 400. For example,
    	// 1200x800 gives size 5, 600x1000 gives 2, and a square image keeps 1.
    	if (w > h && w > compressTo) {
    		size = (int)(opts.outWidth / compressTo);
    	} else if (w < h && h > compressToW) {
    		size = (int)(opts.outHeight / compressToW);
    	}
    	if (size <= 0) {
    		size = 1;
    	}
    	opts.inSampleSize = size;
    	// A fresh stream is needed because the bounds decode consumed the first one.
    	bais = new ByteArrayInputStream(baos.toByteArray());
    	Bitmap bMap = BitmapFactory.decodeStream(bais, null, opts);

    	bMap = compressToLimit(bMap);
    	return bMap;
    }

	/**
	 * 压缩图片，并把图片的大小压缩到100K以内(JPEG)
	 * @param bitmap
	 * @return
	 */
	private static Bitmap compressToLimit(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        // Each pass re-encodes at the current quality and then lowers it by 10, so the first pass
        // repeats quality 100 and the next uses 90.
        while (baos.toByteArray().length/1024 > 100) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais, null, null);
    }

	/**
	 * 解析图片并压缩: 宽图按指定宽度、高图按指定高度计算采样率
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap decodeSampled(Bitmap bitmap, float w, float h) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length/1024 > 1024) {
        	baos.reset();
        	int quality = 50;
        	bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

    	BitmapFactory.Options opts = new BitmapFactory.Options();
    	opts.inJustDecodeBounds = true;
    	// The preferred RGB_565 config stays on this options object into the real decode below.
    	opts.inPreferredConfig = Bitmap.Config.RGB_565;
    	BitmapFactory.decodeStream(bais, null, opts);
    	opts.inJustDecodeBounds = false;

    	int fw = opts.outWidth;
    	int fh = opts.outHeight;

    	int size = 1;
    	// For example, 1800x1200 with w=624 gives size 2; a square image, or one not larger than
    	// the target on its longer side, decodes at full size.
    	if (fw > fh && fw > w) {
    		size = (int)(opts.outWidth / w);
    	} else if (fw < fh && fh > h) {
    		size = (int)(opts.outHeight / h);
    	}
    	if (size <= 0) {
    		size = 1;
    	}
    	opts.inSampleSize = size;
    	bais = new ByteArrayInputStream(baos.toByteArray());
    	Bitmap bMap = BitmapFactory.decodeStream(bais, null, opts);

    	return bMap;
    }
}
