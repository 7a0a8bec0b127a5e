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
}
