package com.valsalia.util;

import java.util.HashMap;

/**
 * The changes a statement makes to a table, by kind (197 holds the generated keys).
 */
public class ChangeSet {
	private final HashMap<Integer, Object> changes = new HashMap<Integer, Object>();

	public Object get(int kind) {
		return changes.get(Integer.valueOf(kind));
	}

	public void put(int kind, Object change) {
		changes.put(Integer.valueOf(kind), change);
	}
}
