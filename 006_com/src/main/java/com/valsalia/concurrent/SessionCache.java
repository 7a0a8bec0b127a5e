package com.valsalia.concurrent;

import java.util.HashMap;

/**
 * A pool of open resources shared by their users under a key: the databases opened, one per file
 * and lock type (AccessDatabase2.open, whose tables reach it through getCache). Callers
 * synchronize on the pool around a lookup and what follows it.
 */
public class SessionCache {
	private final HashMap entries = new HashMap();

	public Object get(Object key) {
		return entries.get(key);
	}

	public void put(Object key, Object value) {
		entries.put(key, value);
	}

	public void remove(Object key) {
		entries.remove(key);
	}
}
