package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of at most capacity entries that drops the least recently used one.
 */
public class ObjectCache {
	private final Map<Object, Object> map;

	public ObjectCache(int capacity) {
		this(capacity, true);
	}

	/** accessOrder: entries are ranked by their last use rather than by insertion. */
	public ObjectCache(final int capacity, boolean accessOrder) {
		map = new LinkedHashMap<Object, Object>(16, 0.75f, accessOrder) {
			private static final long serialVersionUID = 1L;

			@Override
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
}
