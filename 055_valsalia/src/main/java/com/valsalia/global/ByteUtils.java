package com.valsalia.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * provide static methods to operate a byte array.
 */
public final class ByteUtils 
{
	/**
	 * converts a long value to a byte array.
	 *
	 * @param i a long value. 
	 * @return byte array.
	 */
	public static final byte[] toBytes(long i)
	{
		// Big-endian: the most significant byte lands in result[0].
		byte[] result = new byte[8];

		result[7] = (byte) (i & 0xFF);
		i >>>= 8;
		result[6] = (byte) (i & 0xFF);
		i >>>= 8;
		result[5] = (byte) (i & 0xFF);
		i >>>= 8;
		result[4] = (byte) (i & 0xFF);
		i >>>= 8;
		result[3] = (byte) (i & 0xFF);
		i >>>= 8;
		result[2] = (byte) (i & 0xFF);
		i >>>= 8;
		result[1] = (byte) (i & 0xFF);
		i >>>= 8;
		result[0] = (byte) (i & 0xFF);

		return (result);
	}

	/**
	 * converts an integer value to a byte array of 4 length.
	 *
	 * @param i an integer value. 
	 * @return byte array.
	 */
	public static final byte[] toBytes(int i) 
	{
		// toBytes(0x01020304) gives {1, 2, 3, 4}.
		byte[] result = new byte[4];

		result[3] = (byte) (i & 0xFF);
		i >>>= 8;
		result[2] = (byte) (i & 0xFF);
		i >>>= 8;
		result[1] = (byte) (i & 0xFF);
		i >>>= 8;
		result[0] = (byte) (i & 0xFF);

		return (result);
	}

	/**
	 * converts an short value to a byte array of 2 length.
	 *
	 * @param i an short value. 
	 * @return byte array.
	 */
	public static final byte[] toBytes(short i) 
	{
		byte[] result = new byte[2];

		result[1] = (byte) (i & 0xFF);
		// The shift widens the short to int with sign extension, but the cast keeps bits 8-15, so
		// (short) -2 still gives {0xFF, 0xFE}.
		i >>>= 8;
		result[0] = (byte) (i & 0xFF);

		return (result);
	}

	/**
	 * reads a big-endian sequence and converted it to a short value.
	 *
	 * @param arr byte array to read from.
	 * @param start index to start.
	 * @param len the length of array to read.
	 * @return an short value.
	 */
	public static final short readShort(byte arr[], int start, int len) 
	{
		// Keeps the low 16 bits: {0xFF, 0xFE} reads as -2.
		return (short) readIntAt(arr, start, len);
	}

	/**
	 * reads a big-endian sequence and converted it to an integer value.
	 * The sequence should have less than 4 length.
	 *
	 * @param b byte array to read from.
	 * @return an integer value.
	 */
	public static final int bytesToInt(byte b[]) 
	{
		return (b == null) ? 0 : readIntAt(b, 0, b.length);
	}

	/**
	 * reads a big-endian sequence and converted it to an integer value.
	 * The sequence should have less than 4 length.
	 *
	 * @param arr byte array to read from.
	 * @param start index to start.
	 * @param len the length of array to read.
	 * @return an integer value.
	 */
	public static final int readIntAt(byte arr[], int start, int len) 
	{
		// Each byte is masked to unsigned. len 0 returns 0, and with more than 4 bytes only the
		// last 4 survive the shifts. {0x01, 0x02} reads as 258.
		int ret = 0;

		for (int i = start; i < start + len; i ++)
		{
			ret = (ret << 8) + (arr[i] & 0xFF);
		}

		return ret;
	}

	/**
	 * reads a big-endian sequence and converted it to a long value.
	 * The sequence should have less than 8 length.
	 *
	 * @param arr byte array to read from.
	 * @param start index to start.
	 * @param len the length of array to read.
	 * @return a long value.
	 */
	public static final long readLongAt(byte arr[], int start, int len)
	{
		long ret = 0;

		for (int i = start; i < start + len; i ++)
		{
			ret = (ret << 8) + (arr[i] & 0xFF);
		}

		return ret;
	}

	/**
	 * writes an integer to an array big-endian.
	 *
	 * @param i integer value to write.
	 * @param arr byte array to write into.
	 * @param start index to start.
	 * @param len length to write.
	 */
	public static final void writeIntAt(int i, byte arr[], int start, int len)
	{
		// Writes the lowest len bytes, last position least significant. For len above 4 the
		// leading bytes are zero; for len below 4 the high bytes are dropped.
		for (int pos = start + len - 1; pos >= start; pos--)
		{
			arr[pos] = (byte) (i & 0xFF);
			i >>>= 8;
		}
	}

	/**
	 * writes a long value to an array.
	 *
	 * @param many long value to write.
	 * @param arr byte array to write into.
	 * @param start index to start.
	 * @param len length to write.
	 */
	public static final void writeLongAt(long many, byte arr[], int start, int len)
	{
		// Same layout as writeIntAt, with up to 8 bytes of value.
		for (int pos = start + len - 1; pos >= start; pos--)
		{
			arr[pos] = (byte) (many & 0xFF);
			many >>>= 8;
		}
	}

	/**
	 * compresses a byte array using the default buffer size(1024).
	 *
	 * @param in original data binary.
	 * @return compressed data binary.
	 */
	public static final byte[] compress(byte[] in)
	{
		return compressRange(in, 0, in.length, new byte[1024]);
	}

	/**
	 * compresses a byte array starting from the specified position with the given copressing buffer.
	 *
	 * @param in source data binary.
	 * @param start olny copy data start from this pos to the end.
	 * @param length total length to compress.
	 * @param buffer buffer used for compressing.
	 * @return compressed data binary.
	 */
	public static final byte[] compressRange(byte[] in, int start, int length, byte[] buffer)
	{
		// The output is in zlib format, which decompress reads back. buffer is only scratch space
		// for each deflate() chunk and must be non-empty.
		Deflater deflater = new Deflater();
		deflater.setLevel(Deflater.BEST_COMPRESSION);
		deflater.setInput(in, start, length);
		deflater.finish();

		ByteArrayOutputStream out = new ByteArrayOutputStream(length);
		while (!deflater.finished())
		{
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		try
		{
		  // close() on a ByteArrayOutputStream has no effect; the catch only satisfies the checked
		  // exception.
		  out.close();
		}
		catch (IOException e)
		{
		}

		return out.toByteArray();
	}

	/**
	 * decompresses a byte array.
	 *
	 * @param in compressed data binary.
	 * @return decompressed data binary.
	 * @throws SQLException
	 */
	public static final byte[] decompress(byte[] in) throws SQLException
	{
		// in must hold one complete zlib stream, such as compress returns.
		Inflater inflater = new Inflater();
		inflater.setInput(in);

		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length);
		byte[] buf = new byte[1024];
		while (!inflater.finished()) 
		{
			try
			{
				int n = inflater.inflate(buf);
				// A stream that ends before its end mark (an empty one too) can't go on.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
				{
					inflater.end();
					throw SQLState.SQLException("Failed to unzip compressed data", 139264);
				}
				out.write(buf, 0, n);
			}
			catch (DataFormatException e)
			{
				// Corrupt input surfaces as an SQLException with code 139264 and the cause
				// attached.
				inflater.end();
				throw SQLState.SQLException(null, e, 139264);
			}
		}
		inflater.end();
		try
		{
		  out.close();
		}
		catch (IOException e)
		{
			throw SQLState.SQLException(null, e, 139264);
		}

		return out.toByteArray();
	}
	
	/**
	 * Inflates into dest starting at offset and returns the number of bytes written. dest must
	 * have room for the whole output after offset.
	 */
	public static final int decompressInto(byte[] in, byte[] dest, int offset) throws SQLException
	{
		Inflater inflater = new Inflater();
		inflater.setInput(in);

		int count = 0, len = dest.length - offset;
		while (!inflater.finished()) 
		{
			try
			{
				int inflated = inflater.inflate(dest, offset, len);
				if (inflated == 0 && !inflater.finished()
					&& (len == 0 || inflater.needsInput() || inflater.needsDictionary()))
				{
					inflater.end();
					throw SQLState.SQLException("Failed to unzip compressed data", 139264);
				}
				count += inflated;
				offset += inflated;
				len -= inflated;
			}
			catch (DataFormatException e)
			{
				inflater.end();
				throw SQLState.SQLException("Failed to unzip compressed data", 139264);
			}
		}
		inflater.end();
		
		return count;
	}

	/**
	 * unpacks a compressed table of short arrays stored as an ISO8859_1 string.
	 *
	 * @param escaped packed table.
	 * @return table of short arrays.
	 */
	public static final short[][] unpackShortTable(String escaped)
	{
		// ISO8859_1 maps chars 0-255 one-to-one to bytes, so each char carries one raw byte.
		return unpackShortTable(StringCodec.encode(escaped, "ISO8859_1"));
	}

	/**
	 * unpacks a table of short arrays; each count and value is a big-endian
	 * 2-byte number, and the data is decompressed first where possible.
	 *
	 * @param escaped packed table.
	 * @return table of short arrays.
	 */
	public static final short[][] unpackShortTable(byte[] escaped)
	{
		try
		{
			// Input that does not inflate is parsed as is, so both packed and plain tables are
			// accepted.
			escaped = decompress(escaped);
		}
		catch (SQLException e) {}
		
		int idx = 0;
		// Layout is the row count, then for each row its length and values, all 2-byte big-endian:
		// 00 01 00 02 00 05 FF FE gives {{5, -2}}. Counts above 32767 read as negative.
		// An empty table has no row count and no rows.
		short[][] ret = new short[escaped.length < 2 ? 0 : readShort(escaped, idx, 2)][];
		idx += 2;

		for (int i = 0; i < ret.length; i ++)
		{
			ret[i] = new short[readShort(escaped, idx, 2)];
			idx += 2;
			for (int j = 0; j < ret[i].length; j ++)
			{
				ret[i][j] = readShort(escaped, idx, 2); 
				idx += 2;
			}
		}

		return ret;
	}

	/**
	 * unescape a java encoded string.
	 *
	 * @param escaped src escaped binary.
	 * @return unescaped byte array.
	 */
	public static final byte[] unescape(byte[] escaped)
	{
		return unescapeRange(escaped, 0, escaped.length);
	}

	/**
	 * unescape a java encoded string.
	 *
	 * @param escaped src escaped binary.
	 * @param start only unescape data start from this position.
	 * @param len the length to unescape.
	 * @return unescaped byte array.
	 */
	private static final byte[] unescapeRange(byte[] escaped, int start, int len)
	{
		// pos counts output bytes and never exceeds len, since every escape shrinks. ret is
		// returned as is only when no escape was consumed.
		byte[] ret = new byte[len];
		int pos = 0;

		for (int i = 0; i < len; i ++)
		{
			// A backslash in the last position is copied as is.
			if (escaped[start + i] == '\\' && i != len - 1)
			{
				byte ch = 0;
				int cntchs = 0;

				switch (escaped[start + i + 1])
				{
				case 'b' : ret[pos] = '\b'; cntchs = 1; break;
				case 'n' : ret[pos] = '\n'; cntchs = 1; break;
				case 'r' : ret[pos] = '\r'; cntchs = 1; break;
				case 't' : ret[pos] = '\t'; cntchs = 1; break;
				case 'f' : ret[pos] = '\f'; cntchs = 1; break;
				case '\\': ret[pos] = '\\'; cntchs = 1; break;

				case 'u':
				case 'x':
					cntchs = 3;
					if (escaped[start + i + 1] == 'u') cntchs = 5;

					int k = 1; 
					// All cntchs chars must lie inside the range. Otherwise k stays short and the
					// sequence is left literal.
					if (i < len - cntchs)
					{
						for (; k < cntchs && isHexDigit((char) escaped[start + i + 1 + k]); k ++)
						{
							ch = (byte) ((ch << 4) | hexValue((char) escaped[start + i + 1 + k]));
						}

						if (k == cntchs)
						{
							ret[pos] = ch;
						}
					}
			
					if (k < cntchs) cntchs = 0;
				break;

				default  :
					// Exactly three octal digits are required: \101 gives 65, while \q keeps the
					// backslash and q is copied on the next pass.
					cntchs = 3;
					k = 0; 
					if (i < len - cntchs)
					{
						for (; k < cntchs && isOctalDigit((char) escaped[start + i + 1 + k]); k ++)
						{
							ch = (byte) ((ch << 3) | octalValue((char) escaped[start + i + 1 + k]));
						}

						if (k == cntchs)
						{
							ret[pos] = ch;
						}
					}
			
					if (k < cntchs) cntchs = 0;
				}

				// On an unrecognized or incomplete escape only the backslash is copied, and
				// scanning resumes at the next char.
				if (cntchs == 0)
				{
					ret[pos] = escaped[start + i];
				}
				else
				{
					i += cntchs;
				}
			}
			else
			{
				ret[pos] = escaped[start + i];
			}

			pos ++;
		}

		return (pos == len) ? ret : ArrayUtil.copyRange(ret, 0, pos);
	}

	public static final char[] unescapeChars(char[] escaped)
	{
		return unescapeCharRange(escaped, 0, escaped.length);
	}

	private static final char[] unescapeCharRange(char[] escaped, int start, int len)
	{
		char[] ret = new char[len];
		int pos = 0;

		for (int i = 0; i < len; i ++)
		{
			if (escaped[start + i] == '\\' && i != len - 1)
			{
				char ch = 0;
				int cntchs = 0;

				switch (escaped[start + i + 1])
				{
				case 'b' : ret[pos] = '\b'; cntchs = 1; break;
				case 'n' : ret[pos] = '\n'; cntchs = 1; break;
				case 'r' : ret[pos] = '\r'; cntchs = 1; break;
				case 't' : ret[pos] = '\t'; cntchs = 1; break;
				case 'f' : ret[pos] = '\f'; cntchs = 1; break;
				case '\\': ret[pos] = '\\'; cntchs = 1; break;

				case 'u':
				case 'x':
					cntchs = 3;
					if (escaped[start + i + 1] == 'u') cntchs = 5;

					int k = 1; 
					if (i < len - cntchs)
					{
						for (; k < cntchs && isHexDigit(escaped[start + i + 1 + k]); k ++)
						{
							ch = (char) ((ch << 4) | hexValue(escaped[start + i + 1 + k]));
						}

						if (k == cntchs)
						{
							ret[pos] = ch;
						}
					}
			
					if (k < cntchs) cntchs = 0;
				break;

				default  :
					cntchs = 3;
					k = 0; 
					if (i < len - cntchs)
					{
						for (; k < cntchs && isOctalDigit(escaped[start + i + 1 + k]); k ++)
						{
							ch = (char) ((ch << 3) | octalValue(escaped[start + i + 1 + k]));
						}

						if (k == cntchs)
						{
							ret[pos] = ch;
						}
					}
			
					if (k < cntchs) cntchs = 0;
				}

				if (cntchs == 0)
				{
					ret[pos] = escaped[start + i];
				}
				else
				{
					i += cntchs;
				}
			}
			else
			{
				ret[pos] = escaped[start + i];
			}

			pos ++;
		}

		return (pos == len) ? ret : ArrayUtil.copyChars(ret, 0, pos);
	}

	private static boolean isOctalDigit(char ch)
	{
		return '0' <= ch && '7' >= ch;
	}

	private static char hexValue(char ch)
	{
		if ('0' <= ch && '9' >= ch)
			return (char) (ch - '0');
		if ('a' <= ch && 'f' >= ch)
			return (char) (ch - 'a' + 10);
		if ('A' <= ch && 'F' >= ch)
			return (char) (ch - 'A' + 10);

		// Only reached for non-hex input, which callers exclude first with isHexDigit.
		return 0;
	}

	private static char octalValue(char ch)
	{
		if ('0' <= ch && '7' >= ch)
			return (char) (ch - '0');
		return 0;
	}

	private static boolean isHexDigit(char ch)
	{
		return ('0' <= ch && '9' >= ch) ||
			('a' <= ch && 'f' >= ch) ||
			('A' <= ch && 'F' >= ch);
	}
}
