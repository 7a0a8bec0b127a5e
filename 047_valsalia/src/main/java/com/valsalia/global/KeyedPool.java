package com.valsalia.global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Objects kept for reuse by a key, as AbstractTable pools its record buffers by their shape:
 * take gives one put under the key (the last put) and removes it, or null; size counts all kept;
 * shrink drops the older half of each key's objects. Callers synchronize on the pool. Written from
 * AbstractTable.
 */
public class KeyedPool {
	private final Map<Object, List<Object>> pool = new HashMap<>();
	private int size;

	public Object take(Object key) {
		List<Object> objects = pool.get(key);
		if (objects == null || objects.isEmpty())
			return null;
		size--;
		return objects.remove(objects.size() - 1);
	}

	public void put(Object key, Object value) {
		pool.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		size++;
	}

	public int size() {
		return size;
	}

	public void shrink() {
		for (Iterator<List<Object>> i = pool.values().iterator(); i.hasNext();) {
			List<Object> objects = i.next();
			int drop = (objects.size() + 1) / 2;
			objects.subList(0, drop).clear();
			size -= drop;
			if (objects.isEmpty())
				i.remove();
		}
	}
}
