// Stands in for Universal Image Loader's ImageLoader under its obfuscated name (com.e.a.b.d_2),
// handing on to the served library's ImageLoader singleton.
package com.e.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class d_2 extends ImageLoader {
	private static final d_2 instance = new d_2();

	private d_2() {
	}

	/** The shared loader. */
	public static d_2 a() {
		return instance;
	}

	/** Configures the loader; later calls are ignored with a warning by the served loader. */
	public void a(e_2 configuration) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(configuration.configuration);
	}

	/** Loads the image of the URI into the view. */
	public void a(String uri, ImageView imageView, c_2 options) {
		displayImage(uri, imageView, options);
	}

	/** Loads the image of the URI without a view and reports to the listener. */
	public void a(String uri, c_2 options, final com.e.a.b.f.a_2 listener) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(uri,
				options == null ? null : options.options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						listener.a(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						listener.a(imageUri, view, new com.e.a.b.a.b_2(failReason));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						listener.a(imageUri, view, loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						listener.b(imageUri, view);
					}
				});
	}
}
