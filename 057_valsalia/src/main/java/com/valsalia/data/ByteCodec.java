package com.valsalia.data;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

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

	/** The length bytes of the buffer from offset on, deflated; chunk is the working buffer. */
	public static byte[] compress(byte[] buffer, int offset, int length, byte[] chunk)
	{
		Deflater deflater = new Deflater();
		deflater.setInput(buffer, offset, length);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (!deflater.finished())
			out.write(chunk, 0, deflater.deflate(chunk));
		deflater.end();
		return out.toByteArray();
	}

	/** Inflates the data into the buffer from offset on; returns the end position in the buffer. */
	public static int decompress(byte[] data, byte[] buffer, int offset) throws SQLException
	{
		Inflater inflater = new Inflater();
		try
		{
			inflater.setInput(data);
			return offset + inflater.inflate(buffer, offset, buffer.length - offset);
		}
		catch (DataFormatException e)
		{
			throw com.valsalia.global.SQLState.SQLException("Damaged compressed data: " + e.getMessage(), 393216);
		}
		finally
		{
			inflater.end();
		}
	}
}
