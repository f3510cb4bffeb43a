// Stands in for Universal Image Loader's ImageLoaderConfiguration under its obfuscated name
// (com.e.a.b.e_2); its builder a_2 fills in the served library's configuration builder.
package com.e.a.b;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public class e_2 {
	final ImageLoaderConfiguration configuration;

	e_2(ImageLoaderConfiguration configuration) {
		this.configuration = configuration;
	}

	public static class a_2 {
		private final ImageLoaderConfiguration.Builder builder;

		public a_2(Context context) {
			builder = new ImageLoaderConfiguration.Builder(context);
		}

		public a_2 b(int threadPoolSize) {
			builder.threadPoolSize(threadPoolSize);
			return this;
		}

		/** Keeps one size of each image in memory. */
		public a_2 a() {
			builder.denyCacheImageMultipleSizesInMemory();
			return this;
		}

		/** The executor that runs the image loads. */
		public a_2 b(Executor executor) {
			builder.taskExecutor(executor);
			return this;
		}

		public a_2 a(com.e.a.a.a.b.c_2 fileNameGenerator) {
			builder.diskCacheFileNameGenerator(fileNameGenerator);
			return this;
		}

		/** Disk cache size in bytes. */
		public a_2 e(int maxSize) {
			builder.diskCacheSize(maxSize);
			return this;
		}

		public a_2 f(int maxFileCount) {
			builder.diskCacheFileCount(maxFileCount);
			return this;
		}

		/** The options of a display call that gives none. */
		public a_2 a(c_2 options) {
			builder.defaultDisplayImageOptions(options.options);
			return this;
		}

		public a_2 a(com.e.a.b.a.g type) {
			builder.tasksProcessingOrder(QueueProcessingType.valueOf(type.name()));
			return this;
		}

		public a_2 a(com.e.a.a.a.b_2 diskCache) {
			builder.diskCache(new DiskCacheAdapter(diskCache));
			return this;
		}

		public a_2 a(com.e.a.a.b.a.c_2 memoryCache) {
			builder.memoryCache(memoryCache);
			return this;
		}

		/** Memory cache size in bytes. */
		public a_2 c(int maxSize) {
			builder.memoryCacheSize(maxSize);
			return this;
		}

		/** Builds the configuration. */
		public e_2 c() {
			return new e_2(builder.build());
		}
	}

	/**
	 * The served library's DiskCache over a b_2, which names the file of each URI.
	 */
	private static class DiskCacheAdapter implements DiskCache {
		private final com.e.a.a.a.b_2 cache;

		DiskCacheAdapter(com.e.a.a.a.b_2 cache) {
			this.cache = cache;
		}

		@Override
		public File getDirectory() {
			// every URI's file lies in the same folder
			return cache.a("").getParentFile();
		}

		@Override
		public File get(String imageUri) {
			return cache.a(imageUri);
		}

		@Override
		public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener)
				throws IOException {
			File file = cache.a(imageUri);
			File temp = new File(file.getPath() + ".tmp");
			OutputStream out = new FileOutputStream(temp);
			boolean copied;
			try {
				copied = IoUtils.copyStream(imageStream, out, listener);
			} finally {
				out.close();
			}
			return finish(imageUri, file, temp, copied);
		}

		@Override
		public boolean save(String imageUri, Bitmap bitmap) throws IOException {
			File file = cache.a(imageUri);
			File temp = new File(file.getPath() + ".tmp");
			OutputStream out = new FileOutputStream(temp);
			boolean saved;
			try {
				saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return finish(imageUri, file, temp, saved);
		}

		private boolean finish(String imageUri, File file, File temp, boolean written) {
			if (written && temp.renameTo(file)) {
				cache.a(imageUri, file);
				return true;
			}
			temp.delete();
			return false;
		}

		@Override
		public boolean remove(String imageUri) {
			return cache.a(imageUri).delete();
		}

		@Override
		public void close() {
		}

		@Override
		public void clear() {
			cache.a();
		}
	}
}
