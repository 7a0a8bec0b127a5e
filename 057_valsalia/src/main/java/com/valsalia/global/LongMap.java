package com.valsalia.global;

import java.util.HashMap;

/**
 * A map from long keys to objects.
 */
public class LongMap
{
	private final HashMap map;

	public LongMap(int capacity)
	{
		map = new HashMap(capacity);
	}

	public Object get(long key)
	{
		return map.get(new Long(key));
	}

	public Object put(long key, Object value)
	{
		return map.put(new Long(key), value);
	}

	/** Removes the key and returns what it held, or null. */
	public Object remove(long key)
	{
		return map.remove(new Long(key));
	}

	/** Removes the key; whether it was held. */
	public boolean delete(long key)
	{
		return map.remove(new Long(key)) != null;
	}
}
