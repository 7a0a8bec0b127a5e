package com.valsalia.global;

/**
 * Receives the bytes a storage copies out, such as the bytes of a line.
 */
public interface ByteSink
{
	public void write(byte[] bytes, int offset, int length);
}
