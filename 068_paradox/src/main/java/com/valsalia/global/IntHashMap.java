package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Objects by int key, kept in insertion order so that evict drops the oldest entry.
 */
public class IntHashMap {
	private final LinkedHashMap<Integer, Object> map;

	public IntHashMap() {
		this(16);
	}

	public IntHashMap(int capacity) {
		map = new LinkedHashMap<Integer, Object>(Math.max(capacity, 1));
	}

	public Object get(int key) {
		return map.get(key);
	}

	public void put(int key, Object value) {
		map.put(key, value);
	}

	/** Removes the key and gives back what it held. */
	public Object remove(int key) {
		return map.remove(key);
	}

	public int size() {
		return map.size();
	}

	public int[] keys() {
		int[] keys = new int[map.size()];
		int i = 0;
		for (Integer k : map.keySet())
			keys[i++] = k;
		return keys;
	}

	public void clear() {
		map.clear();
	}

	/** Drops the oldest entry. */
	public void evict() {
		Iterator<Integer> it = map.keySet().iterator();
		if (it.hasNext()) {
			it.next();
			it.remove();
		}
	}
}
