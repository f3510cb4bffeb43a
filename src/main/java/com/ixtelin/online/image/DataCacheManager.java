/*
 * Maps cache keys to files under an app folder, and reports or clears what is stored there. The
 * root comes from getDiskCacheDir. It is a Yome directory on mounted external storage when the app
 * holds the write permission, otherwise the context's cache directory, otherwise a path built from
 * the package name. Files are grouped into one subdirectory per FileType, named by getDirName, and
 * each file name is what new c_2().a(key) returns, with .zip appended for ZIP entries. Through the
 * b_2 overrides, a(imageUri) resolves image files and a() clears the root; getCacheSize walks the
 * same root.
 */
package com.ixtelin.online.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.e.a.a.a.b_2;
import com.e.a.a.a.b.c_2;
import com.e.a.c.d_2;
import com.ixtelin.online.YoumeApplication;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class DataCacheManager implements b_2 {
	private static final String WRITE_EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
	private static final String APP_FOLDER = "Yome";

	@Override
	public File a(String imageUri) {
		return getCacheFile(FileType.Image, imageUri);
	}

	public static File getDefaultCacheDir() {
		return getDiskCacheDir(YoumeApplication.getInstance().getApplicationContext(), APP_FOLDER);
	}
	
	public static File getFileTypeDir(FileType type) {
		File typeDir = new File(getDefaultCacheDir(), type.getDirName());
		// mkdir runs only when the directory is missing; an existing directory is returned as it
		// is.
		if (typeDir == null || !typeDir.exists()) {
			typeDir.mkdir();
		}
		return typeDir;
	}
	
	public static File getCacheFile(FileType type, String key) {
		if (type == null || key == null) {
			throw new IllegalArgumentException("FileType and key can't be null");
		}
		String fileName = new c_2().a(key);
		// Only ZIP entries get the suffix. Example: for type ZIP and a name abc, the result is
		// abc.zip inside the ZIP type directory.
		if (type == FileType.ZIP && !TextUtils.isEmpty(fileName)) {
			fileName += ".zip";
		}
		return new File(getFileTypeDir(type), fileName);
	}

	@Override
	public void a() {
		File dir = getDefaultCacheDir();
		deleteContents(dir);
	}
	
	/**
	 * Deletes every regular file below dir, recursing into subdirectories. The directories
	 * themselves, dir included, are left in place, and failed deletes are ignored.
	 */
	private void deleteContents(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						file.delete();
					}
					if (file.isDirectory()) {
						deleteContents(file);
					}
				}
			}
		}

	}

	/**
	 * If measuring throws, the result stays "0B".
	 */
	public String getCacheSize() {
		String result = "0B";
		File file = getDefaultCacheDir();
		try {
			long size = computeDirSize(file);
			result = formatSize(size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sums file lengths recursively. A null or missing directory, or one whose listFiles returns
	 * null, counts as 0.
	 */
	private long computeDirSize(File dir) {
		long size = 0;
		if (dir != null && dir.exists()) {
			File[] childs = dir.listFiles();
			if (childs != null) {
				for (File f : childs) {
					if (f.isDirectory()) {
						size += computeDirSize(f);
					} else {
						size += f.length();
					}
				}
			}
		}
		return size;
	}

	/**
	 * Uses the largest unit the size reaches, dividing by 1024, 1048576 or 1073741824, and formats
	 * the result with two decimals. Example: 1536 bytes gives 1.50KB and 3145728 gives 3.00MB; 0
	 * returns "0B".
	 */
	private static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		if (size != 0) {
			if (size < 1024) {
				fileSizeString = df.format((double) size) + "B";
			} else if (size < 1048576) {
				fileSizeString = df.format((double) size / 1024) + "KB";
			} else if (size < 1073741824) {
				fileSizeString = df.format((double) size / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) size / 1073741824) + "GB";
			}
		}
		return fileSizeString;
	}

	@Override
	public void a(String key, File file) {
	}
	
	@SuppressLint("SdCardPath") 
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// 外部存储可用且可写时使用其下的 uniqueName 目录，否则使用应用的 cache 目录
		File cacheDir = null;
		// Both conditions must hold before external storage is tried. If the folder cannot be
		// created, createExternalDir returns null and the next fallback is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasWritePermission(context)) {
			cacheDir = createExternalDir(uniqueName);
			// 根据参数uniqueName新建一个文件夹来存储
		}
		if (cacheDir == null) {
			// getCacheDir()方法用于获取/data/data/<application
			// package>/cache目录
			cacheDir = context.getCacheDir();
		}
		// Last resort when getCacheDir returns null: the internal cache path is built by hand, and
		// the choice is passed to d_2.c.
		if (cacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName()
					+ "/cache/";
			d_2.c("Can't define system cache directory! '%s' will be used.", cacheDirPath);
			cacheDir = new File(cacheDirPath);
		}
		return cacheDir;
	}
	
	private static File createExternalDir(String uniqueName) {
		// getExternalStorageDirectory()用于返回 /sdcard
		File dir = new File(Environment.getExternalStorageDirectory(), uniqueName);
		// The .nomedia marker, which tells the Android media scanner to skip the folder, is
		// created only when this call makes the directory. An existing directory is returned
		// without checking for it. A failure to create the marker is logged and does not stop the
		// directory from being used.
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				d_2.c("DisckCache", "Unable to create external cache directory");
				return null;
			}
			try {
				(new File(dir, ".nomedia")).createNewFile();
			} catch (IOException e) {
				d_2.b("DisckCache", "Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return dir;
	}
	
	// 判断是否有向sdcard中写数据的权限
	private static boolean hasWritePermission(Context context) {
		// 查看当前程序是否被授权写向SDcard数据
		if (context.checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED) { 
			return true;
		}
		return false;
	}
}
