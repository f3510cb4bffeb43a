package com.alibaba.mobileim.channel.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WXFileTools {

	/** Writes content to dir/name, making dir; false when it can't be written. */
	public static boolean writeFile(String dir, String name, byte[] content) {
		File folder = new File(dir);
		// An existing folder is reused. If a file stands where the folder should be, the write
		// fails.
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return false;
		}
		try {
			// An existing file is overwritten, and the stream is closed even when the write fails.
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			try {
				out.write(content);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			WxLog.w("WXFileTools", e);
			return false;
		}
	}
}
