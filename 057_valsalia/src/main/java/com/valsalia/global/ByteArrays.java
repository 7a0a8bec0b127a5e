package com.valsalia.global;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
public class ByteArrays
{
	private ByteArrays()
	{
	}

	/** Sets every byte of the array to 0. */
	public static void clear(byte[] array)
	{
		Arrays.fill(array, (byte) 0);
	}

	/** Copies the whole source into the target from the offset on. */
	public static void copyInto(byte[] source, byte[] target, int offset)
	{
		System.arraycopy(source, 0, target, offset, source.length);
	}

	/** Copies count bytes of the source from sourceOffset into the target at targetOffset. */
	public static void copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int count)
	{
		System.arraycopy(source, sourceOffset, target, targetOffset, count);
	}

	/** The index of the first byte equal to value among the count bytes from offset on, -1 if none. */
	public static int indexOfByte(byte[] array, int offset, int count, byte value)
	{
		for (int i = offset; i < offset + count; i++)
			if (array[i] == value)
				return i;
		return -1;
	}

	/** A copy of the bytes from offset on up to the first terminator (not included), at most count bytes. */
	public static byte[] copyUntil(byte[] array, int offset, int count, byte terminator)
	{
		int end = indexOfByte(array, offset, count, terminator);
		return Arrays.copyOfRange(array, offset, end < 0 ? offset + count : end);
	}

	/** The index of the first element equal to value, -1 if none. */
	public static int indexOf(int[] array, int value)
	{
		for (int i = 0; i < array.length; i++)
			if (array[i] == value)
				return i;
		return -1;
	}

	/** Compares the two arrays byte by byte as unsigned values; a prefix comes first. */
	public static int compare(byte[] a, byte[] b)
	{
		int n = Math.min(a.length, b.length);
		for (int i = 0; i < n; i++)
		{
			int d = (a[i] & 0xff) - (b[i] & 0xff);
			if (d != 0)
				return d;
		}
		return a.length - b.length;
	}
}
