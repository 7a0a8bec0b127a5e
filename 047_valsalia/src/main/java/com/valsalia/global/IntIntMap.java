package com.valsalia.global;

import java.util.HashMap;

/**
 * Map from int keys to int values; get answers Integer.MAX_VALUE for a key with no value.
 */
public class IntIntMap {
	private final HashMap<Integer, Integer> map;

	public IntIntMap(int initialCapacity) {
		map = new HashMap<Integer, Integer>(initialCapacity);
	}

	public int get(int key) {
		Integer v = map.get(key);
		return v == null ? Integer.MAX_VALUE : v;
	}

	public void put(int key, int value) {
		map.put(key, value);
	}
}
