package com.alibaba.mobileim.ui.common.clipboard;

import android.content.Context;

import java.io.File;

/**
 * Decides what a paste into the reply bar is: text that names a picture file (checkImages) which
 * exists is handed to processImages in place of being pasted.
 */
public abstract class AbstractPasteListener {

	protected abstract boolean checkImages(String path);

	protected abstract void processImages(Context context, File file);

	/** True when the pasted text was taken as a picture. */
	public boolean onPaste(Context context, String text) {
		// The trimmed text is both checked and used as the path: checkImages judges it, isFile
		// that a regular file exists there.
		if (text != null && checkImages(text.trim())) {
			File file = new File(text.trim());
			if (file.isFile()) {
				processImages(context, file);
				return true;
			}
		}
		// Null text, a non-picture or a missing file is pasted as usual.
		return false;
	}
}
