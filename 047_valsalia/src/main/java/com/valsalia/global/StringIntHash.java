package com.valsalia.global;

/**
 * Names mapped to int positions, matched ignoring case where asked (a table's column names, an
 * index's key names); get answers -1 for a name with no position. Written from its callers
 * (ParameterSet, TableDefinition, which names it NameIndexMap, and AbstractConnection's view slots).
 */
public class StringIntHash {
	private final HashBucketBase map;

	public StringIntHash(int initialCapacity, boolean ignoreCase) {
		map = new HashBucketBase(initialCapacity, ignoreCase);
	}

	public void put(String name, int position) {
		map.put(name, Integer.valueOf(position));
	}

	public int get(String name) {
		Integer position = (Integer) map.get(name);
		return position == null ? -1 : position;
	}

	/** Removes the name; its position, or -1 when it had none. */
	public int removeName(String name) {
		Integer position = (Integer) map.remove(name);
		return position == null ? -1 : position;
	}

	public void clear() {
		map.clear();
	}
}
