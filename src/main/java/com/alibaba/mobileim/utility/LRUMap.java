package com.alibaba.mobileim.utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxSize entries, dropping the least recently used.
 */
public class LRUMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;
	private final int maxSize;

	public LRUMap() {
		this(100);
	}

	public LRUMap(int maxSize) {
		// accessOrder true: a get refreshes an entry too, so eviction goes by last use, not
		// insertion.
		super(16, 0.75f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after each insert; at most one entry goes per put.
		return size() > maxSize;
	}
}
