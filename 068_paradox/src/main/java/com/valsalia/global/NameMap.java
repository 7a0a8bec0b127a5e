package com.valsalia.global;

import java.util.HashMap;
import java.util.Locale;

/**
 * Int values by name; get gives -1 for a name that isn't there.
 */
public class NameMap {
	private final HashMap<String, Integer> map;
	private final boolean ignoreCase;

	public NameMap(int capacity, boolean ignoreCase) {
		map = new HashMap<String, Integer>(Math.max(capacity, 1));
		this.ignoreCase = ignoreCase;
	}

	private String key(String name) {
		return ignoreCase ? name.toLowerCase(Locale.ROOT) : name;
	}

	public void put(String name, int value) {
		map.put(key(name), value);
	}

	public int get(String name) {
		Integer v = name == null ? null : map.get(key(name));
		return v == null ? -1 : v;
	}

	public void clear() {
		map.clear();
	}
}
