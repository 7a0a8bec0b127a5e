package com.valsalia.global;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Array helpers of the driver.
 */
public class ArrayUtil
{
	/** Position of the first element equal to value, or -1. */
	public static int indexOf(Object[] array,Object value)
	{
		for(int i=0;i<array.length;++i)
		{
			if(value==null ? array[i]==null : value.equals(array[i])) return i;
		}
		return -1;
	}

	/** Zeroes every byte. */
	public static void clear(byte[] buffer)
	{
		if(buffer!=null) Arrays.fill(buffer,(byte)0);
	}

	/** A new array of the same component type with newCapacity slots, holding count elements copied from start. */
	public static Object grow(Object array,int start,int count,int newCapacity)
	{
		Object ret=Array.newInstance(array.getClass().getComponentType(),newCapacity);
		System.arraycopy(array,start,ret,0,count);
		return ret;
	}

	/**
	 * Keeps, at the front of the range and in filteredIndex order, the rows whose index is listed
	 * in filteredIndex and marked in filteredUsed; the rest of the range is nulled.
	 */
	public static void select(Object[] rows,int start,int count,int[] filteredIndex,boolean[] filteredUsed)
	{
		Object[] picked=new Object[count];
		int n=0;
		for(int i=0;i<filteredIndex.length;++i)
		{
			int idx=filteredIndex[i];
			if(idx>=0 && idx<count && (filteredUsed==null || (i<filteredUsed.length && filteredUsed[i]))) picked[n++]=rows[start+idx];
		}
		System.arraycopy(picked,0,rows,start,count);
	}
}
