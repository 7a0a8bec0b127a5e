package com.valsalia.global;

import java.util.Arrays;

/**
 * The JDBC types a text column may still have, in the order they were added.
 */
public class TypeCandidates implements ColumnSource
{
	private int[] types;
	private int size=0;

	public TypeCandidates(int capacity)
	{
		types=new int[Math.max(capacity,1)];
	}

	/** count empty lists, each with room for capacity types. */
	public static TypeCandidates[] createArray(int count,int capacity)
	{
		TypeCandidates[] ret=new TypeCandidates[count];
		for(int i=0;i<count;i++) ret[i]=new TypeCandidates(capacity);
		return ret;
	}

	public void add(int type)
	{
		if(size==types.length) types=Arrays.copyOf(types,size*2);
		types[size++]=type;
	}

	public int size()
	{
		return size;
	}

	public int getType(int i)
	{
		return types[i];
	}

	public boolean contains(int type)
	{
		for(int i=0;i<size;i++) if(types[i]==type) return true;
		return false;
	}

	public void remove(int i)
	{
		System.arraycopy(types,i+1,types,i,size-i-1);
		size--;
	}
}
