/*
 * Streams a String as UTF-16 big-endian bytes, two per char, ending with -1 once all 2*length
 * bytes have been read.
 */
package com.valsalia.util;

import java.io.IOException;
import java.io.InputStream;

public class StringByteInputStream extends InputStream
{
	private String source;
	private int index = 0;
	private boolean highByteNext = false;
	private int remaining;

	public StringByteInputStream(String source)
	{
		this.source = source;
		// Example: "ab" gives 4 bytes, so available() starts at 4.
		this.remaining = source.length() * 2;
	}

	// Each char is delivered as two bytes, high byte first.
	@Override public int read() throws IOException
	{
		if (remaining == 0)
		{
			return -1;
		}
		remaining--;
		char value = source.charAt(index);
		if (highByteNext)
		{
			highByteNext = false;
			// index advances only after the low byte, so both halves read the same char.
			index++;
			return value & 0xff;
		}
		else
		{
			highByteNext = true;
			return ((value & 0xff00) >> 8);
		}
	}

	@Override public int available() throws IOException
	{
		return remaining;
	}
}
