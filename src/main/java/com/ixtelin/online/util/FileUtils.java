package com.ixtelin.online.util;

import android.content.Context;

import java.io.File;

/**
 * The app's working folders and file removal.
 */
public class FileUtils {

	/**
	 * A folder of the given name under the app's external files folder, or under its internal
	 * files folder when no storage is mounted. The folder is created if missing.
	 */
	public static String getDirPath(Context context, String name) {
		File root = context.getExternalFilesDir(null);
		// The external folder is null when no storage is available.
		if (root == null) {
			root = context.getFilesDir();
		}
		File dir = new File(root, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Deletes a file, or a folder with everything in it.
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// listFiles gives null for a plain file, so that file is simply deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// A folder whose contents could not all be removed stays, and this returns false.
		return file.delete();
	}
}
