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
}
