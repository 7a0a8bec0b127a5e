package com.valsalia.global;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Names in the order they were added, found by name without regard to case. A name added twice
 * keeps its first position.
 */
public class NameIndex implements java.io.Serializable
{
	private static final long serialVersionUID = 1;

	private ArrayList names;

	private HashMap positions;

	public NameIndex(int capacity)
	{
		names = new ArrayList(capacity);
		positions = new HashMap(capacity * 2 + 1);
	}

	public void add(String name)
	{
		String key = name == null ? null : name.toUpperCase();
		if (!positions.containsKey(key))
		{
			positions.put(key, new Integer(names.size()));
		}
		names.add(name);
	}

	/** The 0-based position of the name, or -1 when it isn't held. */
	public int indexOf(String name)
	{
		Integer position = (Integer) positions.get(name == null ? null : name.toUpperCase());
		return position == null ? -1 : position.intValue();
	}

	public int size()
	{
		return names.size();
	}

	public void clear()
	{
		names.clear();
		positions.clear();
	}
}
