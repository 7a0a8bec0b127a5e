package com.valsalia.util;

/**
 * Maps int keys to objects, such as the parts of an ALTER TABLE by their kind. Written from its
 * callers (the parser actions, the connections and DbfTable.alterTable). Lookups scan the keys
 * in insertion order, as in IntIntMap.
 */
public class IntObjectMap
{
	private int size = 0;
	private int[] keys;
	private Object[] values;

	public IntObjectMap(int capacity)
	{
		keys = new int[capacity];
		values = new Object[capacity];
	}

	/** Stores value under key, replacing the one there, and returns the replaced value. */
	public synchronized Object put(int key, Object value)
	{
		for (int i = 0; i < size; i++)
			if (keys[i] == key)
			{
				Object old = values[i];
				values[i] = value;
				return old;
			}
		if (size == keys.length)
		{
			int capacity = size * 3 / 2 + 1;
			int[] newKeys = new int[capacity];
			Object[] newValues = new Object[capacity];
			System.arraycopy(keys, 0, newKeys, 0, size);
			System.arraycopy(values, 0, newValues, 0, size);
			keys = newKeys;
			values = newValues;
		}
		keys[size] = key;
		values[size++] = value;
		return null;
	}

	/** The value under key, or null. */
	public synchronized Object get(int key)
	{
		for (int i = 0; i < size; i++)
			if (keys[i] == key)
				return values[i];
		return null;
	}
}
