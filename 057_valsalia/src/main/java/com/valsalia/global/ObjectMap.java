package com.valsalia.global;

import java.util.HashMap;
import java.util.Locale;

/**
 * Objects found by key. With ignoreCase set, String keys match whatever their case, as file and
 * entry names do.
 */
public class ObjectMap
{
	private final HashMap entries;

	private final boolean ignoreCase;

	public ObjectMap(int capacity, boolean ignoreCase)
	{
		entries = new HashMap(capacity);
		this.ignoreCase = ignoreCase;
	}

	private Object keyOf(Object key)
	{
		return ignoreCase && key instanceof String ? ((String) key).toUpperCase(Locale.ROOT) : key;
	}

	public Object get(Object key)
	{
		return entries.get(keyOf(key));
	}

	/** Returns the object the key held before, or null. */
	public Object put(Object key, Object value)
	{
		return entries.put(keyOf(key), value);
	}

	public Object remove(Object key)
	{
		return entries.remove(keyOf(key));
	}

	/**
	 * Puts the value under the key when the key holds nothing, and returns what the key held
	 * before, in one step; a key that holds a value keeps it.
	 */
	public synchronized Object swap(Object key, Object value)
	{
		Object old = get(key);
		if (old == null)
			put(key, value);
		return old;
	}

	public Object[] values()
	{
		return entries.values().toArray();
	}

	public void clear()
	{
		entries.clear();
	}
}
