package com.valsalia.global;

/**
 * Objects found by key, as an ObjectMap; with one argument, keys match exactly.
 */
public class ObjectCache extends ObjectMap
{
	public ObjectCache(int capacity)
	{
		this(capacity, false);
	}

	public ObjectCache(int capacity, boolean ignoreCase)
	{
		super(capacity, ignoreCase);
	}
}
