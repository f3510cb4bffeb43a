package com.alibaba.mobileim.utility;

import android.os.Environment;

/**
 * Where the IM SDK keeps its files.
 */
public class Constants {
	/**
	 * Read once when the class loads; later storage changes are not seen.
	 */
	public static final String rootPath = Environment.getExternalStorageDirectory().getPath() + "/ywim";
}
