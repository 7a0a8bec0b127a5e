package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most a given number of entries, dropping the least recently used.
 */
public class LruCache extends LinkedHashMap<Object, Object> {
	private static final long serialVersionUID = 1L;
	private final int capacity;

	public LruCache(int capacity) {
		super(16, 0.75f, true);
		this.capacity = capacity;
	}

	protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
		return size() > capacity;
	}
}
