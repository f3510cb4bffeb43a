/*
 * Supplies preconfigured c_2.a_2 builders that callers finish themselves; ImageOptionsFactory
 * turns them into c_2 by calling d(). Every builder here sets Bitmap.Config.RGB_565. They differ
 * in the values passed to b and c, in whether a placeholder resource id is given to b, d and c,
 * and in whether IN_SAMPLE_POWER_OF_2 replaces the a(true).d(true) calls.
 */
package com.ixtelin.online.image;

import android.graphics.Bitmap;

import com.e.a.b.c_2;
import com.e.a.b.a.d_2;

/**
 * Hold {@link c_2}
 */
public final class DisplayOptions {

	/**
	 * 创建默认选项
	 */
	public static c_2.a_2 createDefaultOptions() {
		c_2.a_2 defaultsBuilder = new c_2.a_2().b(true).c(true)
				.a(true).d(true);
		defaultsBuilder.a(Bitmap.Config.RGB_565);
		return defaultsBuilder;
	}

	public static c_2.a_2 createOptionsWithImage(int defaultsImageId) {
		c_2.a_2 defaultsBuilder = new c_2.a_2().b(true).c(true)
				.a(Bitmap.Config.RGB_565).a(true).d(true)
				.b(defaultsImageId).d(defaultsImageId).c(defaultsImageId);
		return defaultsBuilder;
	}

	/**
	 * 小图片
	 */
	public static c_2.a_2 createSampledOptions(int defaultsImageId) {
		c_2.a_2 defaultsBuilder = new c_2.a_2().b(true).c(true)
				.a(Bitmap.Config.RGB_565).a(d_2.IN_SAMPLE_POWER_OF_2)
				.b(defaultsImageId).d(defaultsImageId).c(defaultsImageId);
		return defaultsBuilder;
	}

	/**
	 * 创建一个无缓存的选项
	 */

	public static c_2.a_2 createOptionsNoCache() {
		// Makes the same calls as createDefaultOptions, except that b and c receive false.
		c_2.a_2 defaultsBuilder = new c_2.a_2().b(false).c(false)
				.d(true).a(true);
		defaultsBuilder.a(Bitmap.Config.RGB_565);
		return defaultsBuilder;
	}
}
