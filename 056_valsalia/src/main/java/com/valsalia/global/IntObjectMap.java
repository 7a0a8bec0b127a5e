package com.valsalia.global;

import java.util.HashMap;

/**
 * A map from int keys to objects, such as column numbers to columns.
 */
public class IntObjectMap {

	private final HashMap<Integer, Object> map;

	public IntObjectMap(int capacity) {
		map = new HashMap<Integer, Object>(Math.max(capacity, 1));
	}

	public Object put(int key, Object value) {
		return map.put(Integer.valueOf(key), value);
	}
}
