package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A map from names to values that keeps insertion order; with ignoreCase, names match without
 * regard to case.
 */
public class ObjectMap {
	private final LinkedHashMap<String, Object> map;
	private final boolean ignoreCase;

	public ObjectMap(int capacity, boolean ignoreCase) {
		map = new LinkedHashMap<String, Object>(Math.max(capacity, 4));
		this.ignoreCase = ignoreCase;
	}

	private String key(String name) {
		return ignoreCase && name != null ? name.toUpperCase(Locale.ROOT) : name;
	}

	public Object put(String name, Object value) {
		return map.put(key(name), value);
	}

	public Object get(String name) {
		return map.get(key(name));
	}

	public Object remove(String name) {
		return map.remove(key(name));
	}

	public int size() {
		return map.size();
	}

	public Object[] values() {
		return map.values().toArray();
	}
}
