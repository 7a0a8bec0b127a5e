package com.valsalia.global;

import java.util.HashMap;

/**
 * Map from int keys to int values, as a table definition keeps its index entries' index numbers
 * and its columns' ranks by ordinal (TableDefinition): get answers -1 for a key with no value,
 * and findKey the key holding a value. Written from TableDefinition.
 */
public class IntMap {
	private final HashMap<Integer, Integer> map;

	public IntMap(int initialCapacity) {
		map = new HashMap<Integer, Integer>(initialCapacity);
	}

	public int get(int key) {
		Integer v = map.get(key);
		return v == null ? -1 : v;
	}

	public void put(int key, int value) {
		map.put(key, value);
	}

	/** A key holding value, or -1 when none does. */
	public int findKey(int value) {
		for (java.util.Map.Entry<Integer, Integer> e : map.entrySet())
			if (e.getValue() == value)
				return e.getKey();
		return -1;
	}
}
