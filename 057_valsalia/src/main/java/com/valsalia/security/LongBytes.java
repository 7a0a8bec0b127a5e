package com.valsalia.security;

/**
 * Eight bytes of an array as a long, high byte first, the order the block ciphers work in.
 */
class LongBytes
{
	static long readLong(byte[] bytes, int offset)
	{
		long value = 0;
		for (int i = 0; i < 8; i++)
			value = (value << 8) | (bytes[offset + i] & 0xFF);
		return value;
	}

	static void writeLong(long value, byte[] bytes, int offset)
	{
		for (int i = 7; i >= 0; i--)
		{
			bytes[offset + i] = (byte) value;
			value >>>= 8;
		}
	}
}
