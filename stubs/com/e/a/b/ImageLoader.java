// Stands in for Universal Image Loader's ImageLoader under the obfuscated library's package
// (com.e.a.b, which no registry serves): it hands on to the served library's ImageLoader
// singleton, so it shares that loader's configuration and caches. d_2 is the same class under
// its obfuscated name.
package com.e.a.b;

import android.widget.ImageView;

public class ImageLoader {

	ImageLoader() {
	}

	public static ImageLoader getInstance() {
		return d_2.a();
	}

	/** Loads the image of the URI into the view; options may be null for the defaults. */
	public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView,
				options == null ? null : options.options);
	}
}
