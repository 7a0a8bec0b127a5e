package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A table from names to objects, the names compared without case when ignoreCase is set. keys()
 * gives the names as they were put, in the order they were first put. Written from its callers
 * (TableRegistry).
 */
public class NameHashtable {
	private final boolean ignoreCase;
	private final LinkedHashMap<String, Object[]> map;

	public NameHashtable(int capacity, boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
		this.map = new LinkedHashMap<String, Object[]>(capacity);
	}

	private String fold(Object name) {
		String s = (String) name;
		return ignoreCase ? s.toUpperCase(Locale.ROOT) : s;
	}

	public Object get(Object name) {
		Object[] entry = map.get(fold(name));
		return entry == null ? null : entry[1];
	}

	/** Returns the value the name held before, or null. */
	public Object put(String name, Object value) {
		Object[] old = map.put(fold(name), new Object[] { name, value });
		return old == null ? null : old[1];
	}

	public Object remove(String name) {
		Object[] old = map.remove(fold(name));
		return old == null ? null : old[1];
	}

	public int size() {
		return map.size();
	}

	public Object[] keys() {
		Object[] names = new Object[map.size()];
		int i = 0;
		for (Object[] entry : map.values()) {
			names[i++] = entry[0];
		}
		return names;
	}
}
