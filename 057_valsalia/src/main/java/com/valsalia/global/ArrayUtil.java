package com.valsalia.global;

/**
 * Array helpers.
 */
public class ArrayUtil
{
	private ArrayUtil()
	{
	}

	/** A new array of the given size holding the count bytes of the array from offset on. */
	public static byte[] grow(byte[] array, int offset, int count, int newSize)
	{
		byte[] grown = new byte[newSize];
		System.arraycopy(array, offset, grown, 0, count);
		return grown;
	}

	/** A new array of the count bytes of the array from offset on. */
	public static byte[] subArray(byte[] array, int offset, int count)
	{
		byte[] part = new byte[count];
		System.arraycopy(array, offset, part, 0, count);
		return part;
	}
}
