package com.alibaba.mobileim.utility;

/**
 * Watches the app's memory: when less than a quarter of what it may use is left, the chat's
 * cached pictures are dropped.
 */
public class WxMemoryManager {
	private static final WxMemoryManager instance = new WxMemoryManager();

	public static WxMemoryManager getInstance() {
		return instance;
	}

	public void memoryCheck() {
		Runtime runtime = Runtime.getRuntime();
		// With a 256 MB limit and 200 MB used, 56 MB is left, under 64, so pictures are dropped.
		long left = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
		if (left < runtime.maxMemory() / 4) {
			BitmapCache.clearCache();
		}
	}
}
