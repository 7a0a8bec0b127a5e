package com.valsalia.util;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Objects by int key.
 */
public class IntObjectMap {
	private final HashMap<Integer, Object> map;

	public IntObjectMap() {
		this(16);
	}

	public IntObjectMap(int capacity) {
		map = new HashMap<Integer, Object>(Math.max(capacity, 4));
	}

	public synchronized Object get(int key) {
		return map.get(Integer.valueOf(key));
	}

	public synchronized void put(int key, Object value) {
		map.put(Integer.valueOf(key), value);
	}

	public synchronized Object remove(int key) {
		return map.remove(Integer.valueOf(key));
	}

	public synchronized int size() {
		return map.size();
	}

	public synchronized void clear() {
		map.clear();
	}

	/** The keys, in the order values() gives the values. */
	public synchronized int[] keys() {
		int[] k = new int[map.size()];
		int i = 0;
		for (Iterator<Integer> it = map.keySet().iterator(); it.hasNext();) {
			k[i++] = it.next().intValue();
		}
		return k;
	}

	public synchronized Object[] values() {
		int[] k = keys();
		Object[] v = new Object[k.length];
		for (int i = 0; i < k.length; i++) {
			v[i] = map.get(Integer.valueOf(k[i]));
		}
		return v;
	}
}
