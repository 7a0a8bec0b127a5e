package com.valsalia.global;

import java.util.HashMap;

/**
 * Map from int keys to objects.
 */
public class IntObjectMap {
	private final HashMap<Integer, Object> map;

	public IntObjectMap() {
		this(16);
	}

	public IntObjectMap(int initialCapacity) {
		map = new HashMap<Integer, Object>(initialCapacity);
	}

	public Object get(int key) {
		return map.get(key);
	}

	public void put(int key, Object value) {
		map.put(key, value);
	}

	public boolean containsKey(int key) {
		return map.containsKey(key);
	}

	public int size() {
		return map.size();
	}

	/** The keys held. */
	public int[] keys() {
		int[] keys = new int[map.size()];
		int i = 0;
		for (Integer key : map.keySet())
			keys[i++] = key;
		return keys;
	}

	/** The values, in the order of keys(). */
	public Object[] values() {
		return map.values().toArray();
	}

	public void clear() {
		map.clear();
	}

	/** Removes the key's value and returns it; null when there is none. */
	public Object fetch(int key) {
		return map.remove(key);
	}
}
