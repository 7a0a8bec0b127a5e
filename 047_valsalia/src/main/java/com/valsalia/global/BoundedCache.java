package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache keyed by int that holds at most maxEntries values, dropping the least recently used.
 */
public class BoundedCache {
	private final LinkedHashMap<Integer, Object> map;

	public BoundedCache(int initialCapacity, final int maxEntries) {
		map = new LinkedHashMap<Integer, Object>(initialCapacity, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
				return size() > maxEntries;
			}
		};
	}

	public Object get(int key) {
		return map.get(key);
	}

	public void put(int key, Object value) {
		map.put(key, value);
	}

	public Object remove(int key) {
		return map.remove(key);
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}
}
