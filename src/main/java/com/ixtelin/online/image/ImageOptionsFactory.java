/*
 * Configures the shared com.e.a.b.d_2 loader and hands out display option objects for it.
 * buildImageLoaderConfig assembles one configuration per call, including a new single-thread LIFO
 * executor from NamedThreadFactory, DisplayOptions' default options and a DataCacheManager.
 * initImageLoader, init and getImageLoader each pass such a configuration to d_2.a(). The create
 * methods build c_2 options from a placeholder resource id, some with a RoundedCornerDisplayer or
 * CircleBitmapDisplayer, and several public methods simply delegate to them. imageOptions,
 * buildOptions and avatarOptions instead return Universal Image Loader DisplayImageOptions for
 * callers of that library's loader.
 */
package com.ixtelin.online.image;

import android.content.Context;
import android.graphics.Bitmap;

import com.e.a.b.c_2;
import com.e.a.b.e_2;
import com.e.a.b.a.g;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.util.concurrent.ThreadPoolExecutor;

public class ImageOptionsFactory {
		
	public static void initImageLoader(Context context){
		com.e.a.b.d_2.a().a(buildImageLoaderConfig(context));
	}
	
	public static e_2 buildImageLoaderConfig(Context context){
		// One core thread at normal priority whose queue hands out the newest task first, with
		// threads named uil-cached-pool-1-thread-N. Every call to this method builds a new
		// executor.
		ThreadPoolExecutor executor = NamedThreadFactory.newExecutor(1, Thread.NORM_PRIORITY, g.LIFO, "uil-cached");
		e_2.a_2 builder = new e_2.a_2(context);
		builder.b(3);
		builder.a();
		builder.b(executor);
		builder.a(new com.e.a.a.a.b.c_2());
		// 50*1024*1024 is 52,428,800. Below, per2M is 2,097,152 and goes both to the
		// com.e.a.a.b.a.c_2 constructor and to c.
		builder.e(50*1024*1024);
		builder.f(100);
		builder.a(DisplayOptions.createDefaultOptions().d());
		builder.a(g.LIFO);
		builder.a(new DataCacheManager());
		int per2M = 2 * 1024 * 1024;
		builder.a(new com.e.a.a.b.a.c_2(per2M));
		builder.c(per2M);
		return builder.c();
	}

	/**
	 * combine the ImageLoaderConfig and ImageLoader in order to simply the invoking
	 */
	public static com.e.a.b.d_2 getImageLoader(Context context){
		// Like initImageLoader, this builds and passes a fresh configuration on every call before
		// returning the d_2.a() object.
		com.e.a.b.d_2 mImageLoader = com.e.a.b.d_2.a();
		mImageLoader.a(buildImageLoaderConfig(context));
		return mImageLoader;
	}

	// 加载小图片
	public static c_2 createSampledOptionsFor(int resId) {
		// Unlike the other builders here, this passes false to b while c and d receive true, and
		// it uses IN_SAMPLE_INT.
		c_2 result = new c_2.a_2()
				.b(resId)
				.c(resId)
				.d(resId)
				.b(false)
				.c(true)
				.d(true)
				.a(Bitmap.Config.RGB_565) // RGB_565
				.a(com.e.a.b.a.d_2.IN_SAMPLE_INT)
				.d();
		return result;
	}
	
	public static c_2 createRoundedOptions(int resId, int radius) {
		return createRoundedOptionsFull(resId, radius, 0, true);
	}
	
	public static c_2 createRoundedOptionsSrcIn(int resId, int radius) {
		return createRoundedOptionsFull(resId, radius, 1, true);
	}
	
	/**
	 * mode goes to RoundedCornerDisplayer: createRoundedOptions passes 0 and
	 * createRoundedOptionsSrcIn passes 1. cacheInMemory goes to both b and c.
	 */
	public static c_2 createRoundedOptionsFull(int resId, 
			int radius, int mode, boolean cacheInMemory) {
		return new c_2.a_2()
				.b(resId)
				.c(resId)
				.d(resId)
				.b(cacheInMemory)
				.c(cacheInMemory)
				.d(true)
				.a(new RoundedCornerDisplayer(radius,mode))
				.a(Bitmap.Config.RGB_565)
				.a(com.e.a.b.a.d_2.IN_SAMPLE_INT)
				.d();
	}
	
	public static c_2 createCachedCircleOptions(int resId) {
		return createCircleOptions(resId, true);
	}
	
	/**
	 * Uses a CircleBitmapDisplayer with no border, so a display with these options throws
	 * IllegalArgumentException unless its target is a com.e.a.b.e.c_2.
	 */
	public static c_2 createCircleOptions(int resId, boolean cacheInMemory) {
		return new c_2.a_2()
				.b(resId)
				.c(resId)
				.d(resId)
				.b(cacheInMemory)
				.c(cacheInMemory)
				.d(true)
				.a(new CircleBitmapDisplayer()).d();
	}

	/**
	 * Returns an unfinished builder that uses the no-argument b, c and a, so the caller adds
	 * placeholders and calls d().
	 */
	public static c_2.a_2 createBaseOptions() {
		c_2.a_2 b = new c_2.a_2().b().c()
					.a().a(Bitmap.Config.RGB_565);
		return b;
	}

	public static void init(Context context) {
		initImageLoader(context);
	}

	/**
	 * Cached options showing resId while loading, for an empty URI and on failure.
	 */
	public static c_2 create(int resId) {
		return DisplayOptions.createOptionsWithImage(resId).d();
	}

	/**
	 * createOptions(int), createDefaultOptions and getOptions all return create(resId).
	 * createCircleOptions(int) and getRoundOptions return cached circle options, and
	 * createCornerOptions returns mode-0 rounded options.
	 */
	public static c_2 createOptions(int resId) {
		return create(resId);
	}

	/**
	 * Calls b and c again with cacheInMemory after createOptionsWithImage has already passed them
	 * true.
	 */
	public static c_2 createOptions(int resId, boolean cacheInMemory) {
		return DisplayOptions.createOptionsWithImage(resId).b(cacheInMemory).c(cacheInMemory).d();
	}

	public static c_2 createDefaultOptions(int resId) {
		return create(resId);
	}

	public static c_2 getOptions(int resId) {
		return create(resId);
	}

	public static c_2 createCircleOptions(int resId) {
		return createCachedCircleOptions(resId);
	}

	public static c_2 getRoundOptions(int resId) {
		return createCachedCircleOptions(resId);
	}

	public static c_2 createCornerOptions(int resId, int radius) {
		return createRoundedOptions(resId, radius);
	}

	/**
	 * The options of create(resId) for the callers that hand them straight to the served
	 * ImageLoader, which takes the served library's options type.
	 */
	public static com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions(int resId) {
		return servedOptions(resId).build();
	}

	public static com.nostra13.universalimageloader.core.DisplayImageOptions buildOptions(int resId) {
		return imageOptions(resId);
	}

	/**
	 * Like imageOptions, with the image shown as a circle (CircleDrawable).
	 */
	public static com.nostra13.universalimageloader.core.DisplayImageOptions avatarOptions(int resId) {
		// Unlike CircleBitmapDisplayer, this displayer does no type check and always uses a zero
		// border, setting the CircleDrawable on whatever ImageAware it receives.
		return servedOptions(resId).displayer(new BitmapDisplayer() {

			@Override
			public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
				imageAware.setImageDrawable(new CircleDrawable(bitmap));
			}
		}).build();
	}

	/**
	 * Common base for the served options: resId shows while loading, for an empty URI and on
	 * failure. Memory and disk caching are on, the view is reset before loading, EXIF orientation
	 * is honoured and bitmaps decode as RGB_565.
	 */
	private static com.nostra13.universalimageloader.core.DisplayImageOptions.Builder servedOptions(int resId) {
		return new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
				.showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
