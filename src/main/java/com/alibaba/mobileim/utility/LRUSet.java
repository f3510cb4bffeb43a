/*
 * Holds the elements as keys of an access-ordered LRUMap, each mapped to TRUE. The map is wrapped
 * synchronized so that each single call may come from any thread.
 */
package com.alibaba.mobileim.utility;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

/**
 * A set that keeps at most maxSize elements, dropping the least recently added or checked.
 */
public class LRUSet<E> extends AbstractSet<E> {
	private final Map<E, Boolean> map;

	public LRUSet(int maxSize) {
		map = Collections.synchronizedMap(new LRUMap<E, Boolean>(maxSize));
	}

	@Override
	public boolean add(E e) {
		// put returns null only for a new key, so adding an element that is already present
		// returns false but still marks it as recently used.
		return map.put(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean contains(Object o) {
		// In the access-ordered map a get counts as a use, so a checked element moves to the
		// newest end.
		return map.get(o) != null;
	}

	@Override
	public boolean remove(Object o) {
		return map.remove(o) != null;
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Iterator<E> iterator() {
		return map.keySet().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}
}
