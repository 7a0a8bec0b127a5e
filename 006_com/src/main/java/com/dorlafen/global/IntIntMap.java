package com.dorlafen.global;

import java.util.HashMap;

/**
 * Int keys to int values. A key that is absent reads as Integer.MIN_VALUE.
 */
public class IntIntMap {
	private final HashMap map;

	public IntIntMap(int initialCapacity) {
		map = new HashMap(initialCapacity);
	}

	public synchronized void put(int key, int value) {
		map.put(Integer.valueOf(key), Integer.valueOf(value));
	}

	public synchronized int get(int key) {
		Integer value = (Integer) map.get(Integer.valueOf(key));
		return value == null ? Integer.MIN_VALUE : value.intValue();
	}

	public synchronized void remove(int key) {
		map.remove(Integer.valueOf(key));
	}

	public synchronized int size() {
		return map.size();
	}

	/** The keys, in ascending order. */
	public synchronized int[] keys() {
		int[] keys = new int[map.size()];
		int i = 0;
		for (Object key : map.keySet()) {
			keys[i++] = ((Integer) key).intValue();
		}
		java.util.Arrays.sort(keys);
		return keys;
	}

	public synchronized void clear() {
		map.clear();
	}
}
