package com.alibaba.mobileim.ui.imageviewer;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Loads the original pictures the picture viewer shows, in the background: a local file is read,
 * a url fetched once and kept in the IM folder under its MD5 name (where the chat finds it to copy
 * it). The listener hears the picture's bytes (null when it can't be had) on the main thread.
 * recycle drops the listeners still waiting.
 */
public class HighDefinitionImageLoader {
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Raised by recycle; volatile so every thread sees the latest value.
	 */
	private volatile int generation;

	public interface ImageLoadListener {
		void onImageLoaded(String url, byte[] data);
	}

	public static HighDefinitionImageLoader getInstance() {
		// Each call makes a new loader, so recycle affects only loads started on the same
		// instance.
		return new HighDefinitionImageLoader();
	}

	/** The file an original picture at url is kept in. */
	private static File getLocalFile(String url) {
		// A url naming an existing file is read in place; otherwise the copy under its MD5 name.
		return new File(url).isFile() ? new File(url) : new File(Constants.rootPath, WXUtil.getMD5FileName(url));
	}

	public void load(final String url, final ImageLoadListener listener) {
		// Taken at the start and compared on the main thread before delivery; any recycle in
		// between drops the result.
		final int loadGeneration = generation;
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				final byte[] data = read(url);
				// Delivered on the main thread, a null result too.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loadGeneration == generation) {
							listener.onImageLoaded(url, data);
						}
					}
				});
			}
		});
	}

	private static byte[] read(String url) {
		File file = getLocalFile(url);
		// Only http(s) urls are downloaded; another missing path falls to the read below and gives
		// null.
		if (!file.isFile() && url.startsWith("http")) {
			byte[] data = HttpChannel.getInstance().syncGetRequest(url, null);
			if (data != null) {
				// Kept for next time; a failed write still returns the downloaded bytes.
				FileTools.writeFile(file.getParent(), file.getName(), data);
			}
			return data;
		}
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				// Sized from the file's length; if the file shrinks meanwhile readFully throws and
				// the answer is null.
				byte[] data = new byte[(int) file.length()];
				in.readFully(data);
				return data;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public void recycle() {
		generation++;
	}
}
