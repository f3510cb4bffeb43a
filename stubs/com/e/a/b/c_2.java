// Stands in for Universal Image Loader's DisplayImageOptions under its obfuscated name
// (com.e.a.b.c_2); its builder a_2 fills in the served library's DisplayImageOptions.Builder.
package com.e.a.b;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class c_2 extends DisplayImageOptions {

	c_2(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
		super(options);
	}

	public static class a_2 {
		private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder =
				new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

		/** The image shown while loading. */
		public a_2 b(int resId) {
			builder.showImageOnLoading(resId);
			return this;
		}

		/** The image shown for an empty URI. */
		public a_2 c(int resId) {
			builder.showImageForEmptyUri(resId);
			return this;
		}

		/** The image shown when loading fails. */
		public a_2 d(int resId) {
			builder.showImageOnFail(resId);
			return this;
		}

		public a_2 b(boolean cacheInMemory) {
			builder.cacheInMemory(cacheInMemory);
			return this;
		}

		public a_2 c(boolean cacheOnDisk) {
			builder.cacheOnDisk(cacheOnDisk);
			return this;
		}

		public a_2 a(boolean resetViewBeforeLoading) {
			builder.resetViewBeforeLoading(resetViewBeforeLoading);
			return this;
		}

		public a_2 d(boolean considerExifParams) {
			builder.considerExifParams(considerExifParams);
			return this;
		}

		/** Same as b(true). */
		public a_2 b() {
			return b(true);
		}

		/** Same as c(true). */
		public a_2 c() {
			return c(true);
		}

		/** Same as a(true). */
		public a_2 a() {
			return a(true);
		}

		public a_2 a(Bitmap.Config config) {
			builder.bitmapConfig(config);
			return this;
		}

		public a_2 a(com.e.a.b.a.d_2 scaleType) {
			builder.imageScaleType(ImageScaleType.valueOf(scaleType.name()));
			return this;
		}

		public a_2 a(final com.e.a.b.c.a_2 displayer) {
			builder.displayer(new BitmapDisplayer() {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
					displayer.a(bitmap, wrap(imageAware), com.e.a.b.a.f.valueOf(loadedFrom.name()));
				}
			});
			return this;
		}

		/** Builds the options. */
		public c_2 d() {
			return new c_2(builder.build());
		}
	}

	/** An ImageView's target becomes an e.c_2, so displayers can tell it from a viewless one. */
	static com.e.a.b.e.a_2 wrap(final ImageAware imageAware) {
		if (imageAware instanceof ImageViewAware) {
			return new com.e.a.b.e.c_2((ImageViewAware) imageAware);
		}
		return new com.e.a.b.e.a_2() {
			@Override
			public boolean a(Drawable drawable) {
				return imageAware.setImageDrawable(drawable);
			}

			@Override
			public boolean a(Bitmap bitmap) {
				return imageAware.setImageBitmap(bitmap);
			}
		};
	}
}
