package com.alibaba.mobileim.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Files of the IM screens: pictures and bytes written to and read from a folder (made when
 * missing). A failed write leaves no file and returns false.
 */
public class FileTools {

	public static Bitmap readBitmap(String path) {
		// A missing path or a folder gives null without decoding.
		return new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
	}

	public static Bitmap decodeBitmap(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** format: "PNG", else JPEG. */
	public static boolean writeBitmap(String dir, String name, Bitmap bitmap, String format) {
		File file = new File(dir, name);
		// Makes the folder when it is missing.
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality 90 counts for JPEG; PNG ignores it.
				return bitmap.compress("PNG".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// A write that throws leaves no partial file.
			file.delete();
			return false;
		}
	}

	public static boolean writeFile(String dir, String name, byte[] data) {
		File file = new File(dir, name);
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
				return true;
			} finally {
				out.close();
			}
		} catch (IOException e) {
			file.delete();
			return false;
		}
	}

	/** A new empty file for a camera picture in dir, or null when it can't be made. */
	public static File createImageFile(String dir) {
		new File(dir).mkdirs();
		File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
		try {
			// null too when a file of that name exists already.
			return file.createNewFile() ? file : null;
		} catch (IOException e) {
			return null;
		}
	}
}
