// Stands in for an image-loading helper library (com.image.loader.core, which no registry
// serves): it sets up the served Universal Image Loader with default display options that
// cache in memory and on disk as asked.
package com.image.loader.core;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

public class ImageLoaderHelper {
	private static final ImageLoaderHelper instance = new ImageLoaderHelper();

	private boolean cacheInMemory;
	private boolean cacheOnDisk;

	private ImageLoaderHelper() {
	}

	public static ImageLoaderHelper getInstance() {
		return instance;
	}

	public void setCacheInMemory(boolean cacheInMemory) {
		this.cacheInMemory = cacheInMemory;
	}

	public void setCacheOnDisk(boolean cacheOnDisk) {
		this.cacheOnDisk = cacheOnDisk;
	}

	/**
	 * Configures the shared loader unless it already is; debug turns on the loader's debug logs.
	 */
	public void init(Context context, boolean debug) {
		L.writeDebugLogs(debug);
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build());
	}
}
