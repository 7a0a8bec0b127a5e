package com.valsalia.global;

import java.util.HashMap;

/**
 * Objects found by key. With ignoreCase set, String keys match whatever their case, as the
 * archive's entry names do.
 */
public class ObjectCache
{
	private final HashMap entries;

	private final boolean ignoreCase;

	public ObjectCache(int capacity)
	{
		this(capacity, false);
	}

	public ObjectCache(int capacity, boolean ignoreCase)
	{
		entries = new HashMap(capacity);
		this.ignoreCase = ignoreCase;
	}

	private Object keyOf(Object key)
	{
		return ignoreCase && key instanceof String ? ((String) key).toUpperCase() : key;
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
}
