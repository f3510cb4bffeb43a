// Stands in for Universal Image Loader's LruMemoryCache under its obfuscated name
// (com.e.a.a.b.a.c_2): a memory cache of bitmaps limited to a size in bytes.
package com.e.a.a.b.a;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

public class c_2 extends LruMemoryCache {

	public c_2(int maxSize) {
		super(maxSize);
	}
}
