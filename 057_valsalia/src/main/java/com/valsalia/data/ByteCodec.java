package com.valsalia.data;

/**
 * Reads and writes unsigned numbers of 1 to 8 bytes in a byte array, low byte first, the byte
 * order of the Paradox files.
 */
public class ByteCodec
{
	private ByteCodec()
	{
	}

	public static short toUnsigned(byte b)
	{
		return (short) (b & 0xFF);
	}

	public static long readLong(byte[] buffer, int offset, int length)
	{
		long value = 0;
		for (int i = length - 1; i >= 0; i--)
		{
			value = (value << 8) | (buffer[offset + i] & 0xFF);
		}
		return value;
	}

	public static int readInt(byte[] buffer, int offset, int length)
	{
		return (int) readLong(buffer, offset, length);
	}

	/** Writes the low length bytes of the value. */
	public static void write(long value, byte[] buffer, int offset, int length)
	{
		for (int i = 0; i < length; i++)
		{
			buffer[offset + i] = (byte) value;
			value >>>= 8;
		}
	}
}
