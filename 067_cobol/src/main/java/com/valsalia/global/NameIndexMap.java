package com.valsalia.global;

import java.util.HashMap;
import java.util.Locale;

/**
 * A map from names to positions; a missing name gives -1. With ignoreCase, names match without
 * regard to case. As a progress listener it takes the name and position of each index opened.
 */
public class NameIndexMap implements ProgressListener {
	private final HashMap<String, Integer> map;
	private final boolean ignoreCase;

	public NameIndexMap(int capacity) {
		this(capacity, true);
	}

	public NameIndexMap(int capacity, boolean ignoreCase) {
		map = new HashMap<String, Integer>(Math.max(capacity, 4));
		this.ignoreCase = ignoreCase;
	}

	private String key(String name) {
		return ignoreCase ? name.toUpperCase(Locale.ROOT) : name;
	}

	public void put(String name, int index) {
		map.put(key(name), Integer.valueOf(index));
	}

	public int get(String name) {
		Integer index = map.get(key(name));
		return index == null ? -1 : index.intValue();
	}

	public void progress(String description, int position) {
		put(description, position);
	}

	public void clear() {
		map.clear();
	}
}
