package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Objects kept for reuse under a key, oldest first. Written from its callers (AbstractTable pools
 * its record buffers by shape and lets go of the oldest past 50).
 */
public class KeyedPool {
	private final LinkedHashMap<String, Object> entries = new LinkedHashMap<String, Object>();

	public Object get(String key) {
		return entries.get(key);
	}

	/** Returns the object the key held before, or null. */
	public Object put(String key, Object value) {
		return entries.put(key, value);
	}

	public int size() {
		return entries.size();
	}

	/** Lets go of the entry put first, if any. */
	public void evictOldest() {
		Iterator<String> keys = entries.keySet().iterator();
		if (keys.hasNext()) {
			keys.next();
			keys.remove();
		}
	}
}
