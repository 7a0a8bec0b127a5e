package com.valsalia.xml;

import com.dorlafen.global.ObjectArrayList;

/**
 * A sequence of items that an XPath expression gives, in order.
 */
public class ResultSequence
{
	private final ObjectArrayList items = new ObjectArrayList();

	public void add(Object item)
	{
		items.add(item);
	}

	public int size()
	{
		return items.getSize();
	}

	public Object get(int i)
	{
		return items.get(i);
	}
}
