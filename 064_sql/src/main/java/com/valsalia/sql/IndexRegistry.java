package com.valsalia.sql;

import com.valsalia.util.ObjectList;

import java.util.HashMap;

/**
 * The indexes of a table by position, and the ids (key column lists) under which a condition
 * finds them.
 */
public class IndexRegistry {
	private final ObjectList indexes = new ObjectList();
	private final HashMap<String, Integer> ids = new HashMap<String, Integer>();

	public synchronized void clear() {
		indexes.clear();
		ids.clear();
	}

	/** Adds an index at the next position. */
	public synchronized void register(Object index) {
		indexes.add(index);
	}

	/** Names the index at position with an id. */
	public synchronized void register(String id, int position) {
		if (id != null) {
			ids.put(id.toLowerCase(), Integer.valueOf(position));
		}
	}

	/** Position of the index with this id, or -1. */
	public synchronized int indexOf(String id) {
		Integer i = id == null ? null : ids.get(id.toLowerCase());
		return i == null ? -1 : i.intValue();
	}

	public synchronized Object get(int position) {
		return indexes.get(position);
	}

	public synchronized int size() {
		return indexes.size();
	}
}
