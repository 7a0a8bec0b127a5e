package com.valsalia.util;

import java.util.ArrayList;

/**
 * A list of names merged from several sources: an element it already holds is not added again.
 */
public class CustomList extends ArrayList
{
	public boolean add(Object element)
	{
		if (contains(element))
		{
			return false;
		}
		return super.add(element);
	}
}
