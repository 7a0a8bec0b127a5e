package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;

/**
 * The content of an element: one value, or a list of values once there is more than one.
 */
public class Fragment
{
	private Object value;

	public Fragment(Object value)
	{
		this.value = value;
	}

	/** The single value, the list of values, or null when empty. */
	public Object getValue()
	{
		return value;
	}

	public void set(Object value)
	{
		this.value = value;
	}

	private ObjectListBase list()
	{
		if (!(value instanceof ObjectListBase))
		{
			ObjectArrayList l = new ObjectArrayList(4);
			if (value != null)
			{
				l.add(value);
			}
			value = l;
		}
		return (ObjectListBase) value;
	}

	public void append(Object v)
	{
		if (value == null)
		{
			value = v;
		}
		else
		{
			list().add(v);
		}
	}

	public void insert(int pos, Object v)
	{
		if (value == null && pos == 0)
		{
			value = v;
		}
		else
		{
			list().insert(pos, v);
		}
	}

	/** The index of the last value. */
	public int lastIndex()
	{
		return value instanceof ObjectListBase ? ((ObjectListBase) value).getSize() - 1 : (value == null ? -1 : 0);
	}

	/** Removes the value that is OLD itself; the content left is a single value when one stays. */
	public void remove(Object old)
	{
		if (value == old)
		{
			value = null;
		}
		else if (value instanceof ObjectListBase)
		{
			ObjectListBase l = (ObjectListBase) value;
			for (int i = 0; i < l.getSize(); i++)
			{
				if (l.get(i) == old)
				{
					l.deleteIndex(i);
					break;
				}
			}
			if (l.getSize() == 0)
			{
				value = null;
			}
			else if (l.getSize() == 1)
			{
				value = l.get(0);
			}
		}
	}

	/** Puts NOW in the place of the value that is OLD itself. */
	public void replace(Object old, Object now)
	{
		if (value == old)
		{
			value = now;
		}
		else if (value instanceof ObjectListBase)
		{
			ObjectListBase l = (ObjectListBase) value;
			for (int i = 0; i < l.getSize(); i++)
			{
				if (l.get(i) == old)
				{
					l.set(i, now);
					break;
				}
			}
		}
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
