package com.valsalia.util;

import java.util.HashMap;

/**
 * Names to numbers, optionally ignoring case; a missing name gives -1.
 */
public class StringIntMap {
	private final HashMap<String, Integer> map;
	private final boolean ignoreCase;

	public StringIntMap(int capacity, boolean ignoreCase) {
		map = new HashMap<String, Integer>(Math.max(capacity, 4));
		this.ignoreCase = ignoreCase;
	}

	private String key(String name) {
		return ignoreCase && name != null ? name.toUpperCase() : name;
	}

	public void put(String name, int value) {
		map.put(key(name), Integer.valueOf(value));
	}

	public int get(String name) {
		Integer v = map.get(key(name));
		return v == null ? -1 : v.intValue();
	}
}
