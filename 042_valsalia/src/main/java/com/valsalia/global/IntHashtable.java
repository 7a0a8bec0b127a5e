package com.valsalia.global;

import java.util.HashMap;

/**
 * A table from int keys to objects.
 */
public class IntHashtable {
	private final HashMap<Integer, Object> map;

	public IntHashtable() {
		map = new HashMap<Integer, Object>();
	}

	public IntHashtable(int capacity) {
		map = new HashMap<Integer, Object>(capacity);
	}

	public boolean containsKey(int key) {
		return map.containsKey(key);
	}

	public Object get(int key) {
		return map.get(key);
	}

	/** Returns the value the key held before, or null. */
	public Object put(int key, Object value) {
		return map.put(key, value);
	}

	public Object remove(int key) {
		return map.remove(key);
	}

	public int size() {
		return map.size();
	}

	/** The keys, in the same order as values() gives the values. */
	public int[] keys() {
		int[] keys = new int[map.size()];
		int i = 0;
		for (Integer key : map.keySet())
			keys[i++] = key;
		return keys;
	}

	public Object[] values() {
		return map.values().toArray();
	}

	public void clear() {
		map.clear();
	}
}
