// Stands in for the image library's cache type (com.alibaba.android.volley.Cache, which no
// registry serves under this name): entries of bytes kept under a key until their time to live.
package com.alibaba.android.volley;

public interface Cache {

	Entry get(String key);

	void put(String key, Entry entry);

	class Entry {
		public byte[] data;
		/** Time (ms since the epoch) after which the entry is stale. */
		public long ttl;
		/** Time after which the entry should be fetched again. */
		public long softTtl;

		public boolean isExpired() {
			return ttl < System.currentTimeMillis();
		}
	}
}
