package com.valsalia.collection;

import com.valsalia.global.IntList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ints grouped under int keys, as ExpressionBinder2 groups a join's fields by their cost: each
 * key's values in the order they were added.
 */
public class IntGrouping {
	private final Map<Integer, IntList> groups;

	public IntGrouping(int capacity) {
		groups = new LinkedHashMap<Integer, IntList>(Math.max(capacity, 1) * 2);
	}

	public void add(int key, int value) {
		IntList group = groups.get(key);
		if (group == null)
			groups.put(key, group = new IntList());
		group.add(value);
	}

	/** The number of distinct keys. */
	public int count() {
		return groups.size();
	}

	/** The distinct keys, in the order they first came. */
	public int[] order() {
		int[] keys = new int[groups.size()];
		int i = 0;
		for (Integer key : groups.keySet())
			keys[i++] = key;
		return keys;
	}

	/** The values added under key; none when it has none. */
	public int[] group(int key) {
		IntList group = groups.get(key);
		return group == null ? new int[0] : group.toArray();
	}
}
