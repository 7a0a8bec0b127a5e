package com.valsalia.global;

import java.util.ArrayList;

/**
 * The list the drivers keep rows, tables and namespaces in.
 */
public class ObjectList extends ArrayList
{
	public ObjectList()
	{
		super();
	}

	public ObjectList(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * The first element that equals the given object by the element's own equals, so an element
	 * can be found by a key it matches, such as a lock waiter by its Long key.
	 */
	public int indexOf(Object o)
	{
		for (int i = 0; i < size(); i++)
		{
			Object element = get(i);
			if (o == null ? element == null : element != null && element.equals(o))
			{
				return i;
			}
		}
		return -1;
	}
}
