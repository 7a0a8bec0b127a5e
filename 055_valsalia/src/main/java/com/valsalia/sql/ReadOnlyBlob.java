/*
 * Presents a length-limited window of an AbstractStorage as a java.sql.Blob with 1-based
 * positions, so position pos maps to storage byte offset + pos - 1. Reads go straight to the
 * storage, either as byte arrays or as RangeInputStreams over the window. Searches compare one
 * byte at a time. Every writing method throws UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractStorage;
import com.valsalia.concurrent.RangeInputStream;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Read-only Blob backed by a byte range of a storage.
 */
public class ReadOnlyBlob implements Blob
{

	private String label;
	private AbstractStorage store;
	private long offset;
	private long blobLength;

	public ReadOnlyBlob(AbstractStorage inputStorage, long offsetStart,
											long blobLength, String label)
	{
		this.store =inputStorage;
		this.offset = offsetStart;
		this.blobLength = blobLength;
		this.label = label;
	}

	public long length() throws SQLException
	{
		return blobLength;
	}

	public byte[] getBytes(long pos, int length) throws
		SQLException
	{
		// Any pos from 1 to blobLength is accepted; 0 or blobLength + 1 throws with code 217353.
		if (pos > blobLength || pos < 1)
		{
			throw SQLState.SQLException(new StringBuffer().append(
				"Position 'pos' can not be < 1 or >").
																						 append(blobLength).toString(),
																						 217353);

		}

		// Clamps the request to the bytes left: with blobLength 10, pos 8 and length 5, only 3
		// bytes are read, starting at offset + 7.
		if (length > blobLength - pos + 1)
		{
			length = (int) (blobLength - pos + 1);
		}

		byte[] tmp = new byte[length];
		int re = store.readRangeAt(offset + (pos - 1), tmp, 0, length);
		// A short read from the storage is trimmed to the bytes actually returned.
		if (re != length)
		{
			tmp = ArrayUtil.copyRange(tmp, 0, re);
		}

		return tmp;
	}

	public InputStream getBinaryStream() throws SQLException
	{
		return new RangeInputStream(store, offset, blobLength);
	}

	public long position(byte[] pattern, long start) throws
		SQLException
	{
		return findBytes(store, offset, blobLength, pattern, start);
	}

	/**
	 * Scan that returns the 1-based position of the first match at or after start, or -1. The loop
	 * stops once fewer bytes remain than the pattern holds: with blobLength 10 and a 3-byte
	 * pattern, the last index tried is 7, which is position 8.
	 */
	protected static  long findBytes(AbstractStorage inputStorage,  long offset,long blobLength, byte[] pattern, long start)
	throws SQLException
	{
		if (start > blobLength || start < 1)
		{
			throw SQLState.SQLException(new StringBuffer().append(
				"Starting position for search can not be < 1 or >")
																						 .append(blobLength).toString(),
																						 217353);

		}

		// compare
		boolean found = false;
		for (long i = start - 1; i < blobLength &&
				 pattern.length <= blobLength - i; i++)
		{
			// Pattern bytes are masked to 0..255 before they are compared with what readByteAt
			// returns.
			if (inputStorage.readByteAt(offset + i)==(pattern[0]&0xff))
			{
				found = true;
				for (int j = 1; j < pattern.length; j++)
				{
					if (inputStorage.readByteAt(offset + i + j)!=((pattern[j]&0xff)))
					{
						found = false;
						break;
					}
				}
				if (found == true)
				{
					return i + 1;
				}
			}
		}
		return -1;
	}

	public long position(Blob b, long l) throws SQLException
	{

		if (l > blobLength || l < 1)
		{
			throw SQLState.SQLException(new StringBuffer().append(
				"Starting position for search can not be < 1 or >")
																						 .append(blobLength).toString(),
																						 217353);

		}

		// compare
		boolean found = false;
		// Same scan as findBytes, but each pattern byte is fetched from the other Blob with
		// getBytes, one byte per call, and its length is read again on every pass.
		for (long i = l - 1; i < blobLength && (b.length() <= blobLength - i); i++)
		{
			if (store.readByteAt(offset + i)==(b.getBytes(1, 1)[0]&0xff))
			{
				found = true;
				for (int j = 1; j < b.length(); j++)
				{
					if (store.readByteAt(offset + i + j)!=(b.getBytes(j + 1, 1)[0]&0xff))
					{
						found = false;
						break;
					}
				}
				if (found == true)
				{
					return i + 1;
				}
			}
		}
		return -1;
	}

	public String toString()
	{
		return new StringBuffer().append("ReadOnlyBlob@").append(Integer.toHexString(hashCode())).toString();
	}

	public int setBytes(long pos, byte[] bytes) throws SQLException
	{
		throw new UnsupportedOperationException("Method setBytes() not yet implemented.");
	}

	public int setBytes(long l, byte[] bytes, int i, int j) throws SQLException
	{
		throw new UnsupportedOperationException("Method setBytes() not yet implemented.");
	}

	public OutputStream setBinaryStream(long pos) throws SQLException
	{
		throw new UnsupportedOperationException("Method setBinaryStream() not yet implemented.");
	}

	public void truncate(long len) throws SQLException
	{
		throw new UnsupportedOperationException("Method truncate() not yet implemented.");
	}

	/**
	 * The storage belongs to the table that handed it in, so there is nothing to release here.
	 */
	public void free() throws SQLException
	{
	}

	public InputStream getBinaryStream(long pos, long length) throws SQLException
	{
		// The range must lie inside the blob: with blobLength 10, pos 3 and length 8 ends at byte
		// 10 and passes, while length 9 throws.
		if (pos < 1 || length < 0 || pos + length - 1 > blobLength)
		{
			throw SQLState.SQLException(new StringBuffer().append(
				"Position 'pos' can not be < 1 or >").append(blobLength).toString(), 217353);
		}
		return new RangeInputStream(store, offset + (pos - 1), length);
	}
}
