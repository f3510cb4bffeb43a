package com.ixtelin.online.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files for photos taken or cropped for the head picture, and decoding them back.
 */
public class ImageUtils2 {

	/**
	 * A new empty JPEG file under "Yome/temp" on external storage, where the camera and crop
	 * apps can write; null when storage is not mounted or the file cannot be made.
	 */
	public static File createTempFile() {
		// Without mounted external storage there is nowhere the camera and crop apps can write, so
		// give up at once.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "Yome/temp");
		// mkdirs also creates missing parents; if it fails, return null rather than let
		// createTempFile throw.
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		try {
			// The millisecond stamp is only a prefix; createTempFile adds its own unique part, so
			// two calls in one millisecond still get different files.
			return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Null when the uri cannot be opened or does not hold an image.
	 */
	public static Bitmap decodeUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			// decodeStream returns null rather than throwing when the data is not an image, which
			// is the null case above.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
