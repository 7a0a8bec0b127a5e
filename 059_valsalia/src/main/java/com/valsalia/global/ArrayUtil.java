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
	 * Sorts the rows of the range by the given columns in turn, each ascending unless its
	 * descending flag is set.
	 */
	public static void select(int[][] rows,int start,int count,final int[] columns,final boolean[] descending)
	{
		Arrays.sort(rows,start,start+count,new java.util.Comparator<int[]>()
		{
			public int compare(int[] a,int[] b)
			{
				for(int i=0;i<columns.length;++i)
				{
					int c=Integer.compare(a[columns[i]],b[columns[i]]);
					if(c!=0) return descending!=null && i<descending.length && descending[i] ? -c : c;
				}
				return 0;
			}
		});
	}

	public static byte[] copyOf(byte[] array)
	{
		return Arrays.copyOf(array,array.length);
	}

	/** The len bytes from off as a new array. */
	public static byte[] copyRange(byte[] array,int off,int len)
	{
		return Arrays.copyOfRange(array,off,off+len);
	}
}
