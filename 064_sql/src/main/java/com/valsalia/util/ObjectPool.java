package com.valsalia.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Objects kept for reuse by key; take() hands one out and removes it from the pool.
 */
public class ObjectPool {
	private final HashMap<String, ArrayList<Object>> pool = new HashMap<String, ArrayList<Object>>();
	private int size;

	public synchronized Object take(String key) {
		ArrayList<Object> l = pool.get(key);
		if (l == null || l.isEmpty()) {
			return null;
		}
		size--;
		return l.remove(l.size() - 1);
	}

	public synchronized void put(String key, Object value) {
		ArrayList<Object> l = pool.get(key);
		if (l == null) {
			l = new ArrayList<Object>();
			pool.put(key, l);
		}
		l.add(value);
		size++;
	}

	public synchronized int size() {
		return size;
	}

	public synchronized void clear() {
		pool.clear();
		size = 0;
	}
}
