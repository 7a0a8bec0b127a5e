package com.valsalia.global;

import java.util.HashMap;

/**
 * A map from int keys to int values; a missing key gives -1.
 */
public class IntIntMap {
	private final HashMap<Integer, Integer> map;

	public IntIntMap(int capacity) {
		map = new HashMap<Integer, Integer>(Math.max(capacity, 4));
	}

	public void put(int key, int value) {
		map.put(Integer.valueOf(key), Integer.valueOf(value));
	}

	public int get(int key) {
		Integer value = map.get(Integer.valueOf(key));
		return value == null ? -1 : value.intValue();
	}

	/** The key that holds value, or -1. */
	public int keyOf(int value) {
		for (java.util.Map.Entry<Integer, Integer> e : map.entrySet())
			if (e.getValue().intValue() == value)
				return e.getKey().intValue();
		return -1;
	}
}
