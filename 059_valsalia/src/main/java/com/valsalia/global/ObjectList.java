package com.valsalia.global;

import java.util.ArrayList;

/**
 * A growable list of objects. Lookups ask each element whether it equals the value, so an
 * element may match a value of another type (a key matching a plain number).
 */
public class ObjectList extends ArrayList<Object>
{
	public ObjectList() { super(); }

	public ObjectList(int capacity) { super(capacity); }

	public int indexOf(Object value)
	{
		for(int i=0;i<size();++i)
		{
			Object e=get(i);
			if(e==null ? value==null : e.equals(value)) return i;
		}
		return -1;
	}
}
