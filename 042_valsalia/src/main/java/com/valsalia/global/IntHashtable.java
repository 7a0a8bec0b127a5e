package com.valsalia.global;

import java.util.HashMap;

/**
 * A table from int keys to objects.
 */
public class IntHashtable {
	private final HashMap<Integer, Object> map = new HashMap<Integer, Object>();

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

	public void clear() {
		map.clear();
	}
}
