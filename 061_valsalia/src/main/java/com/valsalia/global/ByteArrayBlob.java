/*
 * Holds a BLOB entirely in a byte array and serves the JDBC Blob operations on it, all with
 * 1-based positions. Content comes from setSource, either at construction or through setParameter,
 * and is turned into bytes with the stored charset; later writes replace or grow the array. The
 * reading and writing operations first call checkOpen, so after free they fail with an
 * SQLException.
 */
package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

public class ByteArrayBlob implements Blob, ParameterSetter
{
	private boolean closed = false;

	private byte[] data;

	/**
	 * Charset passed to ValueUtils.toBytes each time a new source is set.
	 */
	private String charset;

	byte[] buffer;

	private synchronized void checkOpen() throws SQLException
	{
		if (this.closed)
			throw SQLState.SQLException(
					"Invalid operation on closed BLOB",
					139264);
	}

	private synchronized byte[] getData()
	{
		return this.data;
	}

	public String toString()
	{
		return this.data.toString();
	}

	public ByteArrayBlob(Object source, String charset) throws SQLException
	{
		this.charset = charset;
		setSource(source);
	}

	public void setParameter(int parameterIndex, Object newValue)
			throws SQLException
	{
		if (parameterIndex == ParameterSetter.INDEX)
		{
			setSource(newValue);
		}
	}

	public void setSource(Object source) throws SQLException
	{
		if (source == null)
		{
			// A null source becomes an empty BLOB rather than a null array, so length and the
			// other reads still work.
			this.data = Constants.EMPTY_BYTES;
		}
		else
		{
			this.data = ValueUtils.toBytes(source, this.charset);
		}
	}

	public long length() throws SQLException
	{
		checkOpen();
		return getData().length;
	}

	public byte[] getBytes(long pos, int length) throws SQLException
	{
		checkOpen();

		// An empty BLOB answers every request with its empty array before the position check runs,
		// so any pos is accepted here.
		if (this.data.length == 0)
		{
			return this.data;
		}

		if ((pos > this.data.length) || (pos < 1L))
		{
			throw SQLState.SQLException(
					"Position 'pos' can not be < 1 or >" + this.data.length,
					217353);
		}

		// Clamps the request to the bytes left: with 10 bytes, pos 8 and length 5, length becomes
		// 10 - 8 + 1 = 3 and indices 7 to 9 are copied.
		if (length > this.data.length - pos + 1L)
		{
			length = (int) (this.data.length - pos + 1L);
		}

		byte[] newData = new byte[length];
		System.arraycopy(this.data, (int) (pos - 1L), newData, 0, length);

		return newData;
	}

	public InputStream getBinaryStream() throws SQLException
	{
		checkOpen();

		return new ByteArrayInputStream(getData());
	}

	public long position(byte[] pattern, long start) throws SQLException
	{
		checkOpen();
		if ((start > this.data.length) || (start < 1L))
		{
			throw SQLState.SQLException(
					"Starting position for search can not be < 1 or >"
							+ this.data.length,
					217353);
		}

		// Scans from the 0-based index start - 1 and returns a 1-based position. For data
		// {1,2,3,2,3}, pattern {2,3} and start 3, index 2 fails, index 3 matches both bytes and 4
		// is returned; -1 means no match.
		int i = (int) (start - 1L);
		while (i < this.data.length)
		{
			boolean found = true;
			// Once the pattern is longer than what is left, no later index can match, so the
			// search ends.
			if (pattern.length > this.data.length - i)
			{
				found = false;
				break;
			}

			// An empty pattern matches at the first index tried, which is start itself.
			if (pattern.length == 0 || this.data[i] == pattern[0])
			{
				found = true;
				for (int j = 1; j < pattern.length; j++)
				{
					if (this.data[(i + j)] != pattern[j])
					{
						found = false;
						break;
					}
				}

				if (found)
				{
					return i + 1;
				}
			}
			i++;
		}
		return -1L;
	}

	public long position(Blob pattern, long start) throws SQLException
	{
		// Blob positions are 1-based
		byte[] bytes = pattern.getBytes(1, (int) pattern.length());
		return position(bytes, start);
	}

	public int setBytes(long pos, byte[] bytes) throws SQLException
	{
		return setBytes(pos, bytes, 0, bytes == null ? 0 : bytes.length);
	}

	public int setBytes(long pos, byte[] bytes, int offset, int len)
			throws SQLException
	{
		checkOpen();
		// A null array is accepted only with a zero length, and then nothing is written.
		if (bytes == null)
		{
			if (len > 0)
			{
				throw SQLState.SQLException(
						"byte[] to set can not be NULL can not be null",
						217353);
			}
			return 0;
		}
		if (pos < 1L)
		{
			throw SQLState.SQLException(
					"Starting position for setBytes can not be < 1",
					217353);
		}
		// Grows the array with zero bytes when the write runs past the end: 4 bytes, pos 3 and len
		// 5 give a 7-byte array with indices 2 to 6 overwritten.
		if ((int) pos - 1 + len > this.data.length)
		{
			this.data = Arrays.copyOf(this.data, (int) pos - 1 + len);
		}
		ArrayUtil.copyBytes(bytes, offset, this.data, (int) pos - 1, len);
		return len;
	}

	public OutputStream setBinaryStream(long pos) throws SQLException
	{
		checkOpen();
		if (pos < 1L)
		{
			throw SQLState.SQLException(
					"Starting position for setBinaryStream can not be < 1",
					217353);
		}

		// The stream is given this BLOB and is pre-filled with the first pos - 1 bytes of the
		// current data.
		BlobOutputStream bytesOut = new BlobOutputStream(this);

		bytesOut.write(this.data, 0, (int) (pos - 1L));

		return bytesOut;
	}

	public void truncate(long len) throws SQLException
	{
		checkOpen();
		this.data = ArrayUtil.subArray(this.data, 0, (int) len);
	}

	/**
	 * The stream of length bytes from the 1-based position pos.
	 */
	public InputStream getBinaryStream(long pos, long length) throws SQLException
	{
		checkOpen();
		// The whole range must lie inside the data: with 5 bytes, pos 2 and length 3 give a stream
		// over indices 1 to 3, while length 5 is refused.
		if (pos < 1L || length < 0L || pos - 1L + length > this.data.length)
		{
			throw SQLState.SQLException(
					"Position 'pos' and length are out of the BLOB's " + this.data.length + " bytes",
					217353);
		}
		return new ByteArrayInputStream(this.data, (int) (pos - 1L), (int) length);
	}

	/**
	 * After free, every other method refuses the BLOB as closed.
	 */
	public synchronized void free() throws SQLException
	{
		this.closed = true;
	}
}
