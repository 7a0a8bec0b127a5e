package com.valsalia.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps its most recently used entries, at most capacity of them (no limit with the
 * constructor without one).
 */
public class BoundedCache {
	private final LinkedHashMap<Object, Object> map;

	public BoundedCache() {
		this(Integer.MAX_VALUE);
	}

	public BoundedCache(final int capacity) {
		map = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	public synchronized void put(Object key, Object value) {
		map.put(key, value);
	}

	public synchronized void clear() {
		map.clear();
	}

	public synchronized int size() {
		return map.size();
	}
}
