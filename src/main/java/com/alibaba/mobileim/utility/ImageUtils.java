package com.alibaba.mobileim.utility;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads how far a picture is to be turned (degrees clockwise) from its EXIF data, by its path or,
 * without one, by its content uri; 0 when it can't be read.
 */
public class ImageUtils {

	public static int getOrientation(String path, Context context, Uri uri) {
		try {
			ExifInterface exif;
			// The path wins; the uri is read only when path is null.
			if (path != null) {
				exif = new ExifInterface(path);
			} else {
				InputStream in = context.getContentResolver().openInputStream(uri);
				try {
					exif = new ExifInterface(in);
				} finally {
					in.close();
				}
			}
			// A missing tag counts as normal; flipped orientations also give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException | RuntimeException e) {
			return 0;
		}
	}
}
