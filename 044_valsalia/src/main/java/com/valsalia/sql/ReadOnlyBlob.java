/*
 * Read-only java.sql.Blob over a region of a file that starts at offset and spans length bytes.
 * Reads, streams and searches turn JDBC's 1-based positions into file positions as offset plus pos
 * minus one. Every write method throws UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class ReadOnlyBlob implements Blob {
	private com.valsalia.concurrent.FileAccessBase source;
	private long offset;
	private long length;
	private String identifier;

	public ReadOnlyBlob(com.valsalia.concurrent.FileAccessBase source, long offset, long length, String identifier) {
		this.source = source;
		this.offset = offset;
		this.length = length;
		this.identifier = identifier;
	}

	public long length() throws SQLException {
		return length;
	}

	public byte[] getBytes(long pos, int len) throws SQLException {
		// pos equal to length is allowed and yields one byte.
		if (pos > length || pos < 1L) {
			throw SQLState.SQLException(new StringBuffer().append("Position 'pos' can not be < 1 or >").append(length).toString(), 217353);
		}
		// Clamps len to the bytes left from pos: with length 10, pos 8 and len 5, only 3 bytes are
		// read.
		if ((long) len > length - pos + 1L) {
			len = (int) (length - pos + 1L);
		}
		byte[] bytes = new byte[len];
		int read = source.readAt(offset + (pos - 1L), bytes, 0, len);
		// A short read cuts the array down to the bytes actually read.
		if (read != len) {
			bytes = com.valsalia.global.ArrayUtil.truncate(bytes, read);
		}
		return bytes;
	}

	public InputStream getBinaryStream() throws SQLException {
		// Streams the whole region from its first byte.
		return new com.valsalia.concurrent.RangeInputStream(source, offset, length);
	}

	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new UnsupportedOperationException("Method setBinaryStream() not yet implemented.");
	}

	public long position(byte[] pattern, long start) throws SQLException {
		return ReadOnlyBlob.searchBytes(source, offset, length, pattern, start);
	}

	/**
	 * A byte-by-byte scan that returns a 1-based position, or -1 if there is no match. The loop
	 * stops once fewer than pattern.length bytes remain after pos. An empty pattern matches at start.
	 */
	protected static long searchBytes(com.valsalia.concurrent.FileAccessBase source, long offset, long length, byte[] pattern, long start) throws SQLException {
		if (start > length || start < 1L) {
			throw SQLState.SQLException(new StringBuffer().append("Starting position for search can not be < 1 or >").append(length).toString(), 217353);
		}
		// With length 10 and a 3-byte pattern, pos stops at 7, the last 0-based start where the
		// pattern still fits.
		for (long pos = start - 1L; pos < length && pattern.length <= length - pos; pos += 1L) {
			// Checks the first byte before entering the inner loop, so most mismatching positions
			// cost one read.
			if (pattern.length > 0 && source.readByteAt(offset + pos) != (pattern[0] & 255)) continue;
			boolean matched = true;
			for (int i = 1; i < pattern.length; ++i) {
				if (source.readByteAt(offset + pos + i) == (pattern[i] & 255)) continue;
				matched = false;
				break;
			}
			if (!matched) continue;
			return pos + 1L;
		}
		return -1L;
	}

	public long position(Blob blob, long start) throws SQLException {
		if (start > length || start < 1L) {
			throw SQLState.SQLException(new StringBuffer().append("Starting position for search can not be < 1 or >").append(length).toString(), 217353);
		}
		// Same scan as searchBytes, but reads the pattern one byte at a time through blob.getBytes
		// and calls blob.length on each step.
		for (long pos = start - 1L; pos < length && blob.length() <= length - pos; pos += 1L) {
			if (blob.length() > 0 && source.readByteAt(offset + pos) != (blob.getBytes(1L, 1)[0] & 255)) continue;
			boolean matched = true;
			for (int i = 1; i < blob.length(); ++i) {
				if (source.readByteAt(offset + pos + i) == (blob.getBytes((long) (i + 1), 1)[0] & 255)) continue;
				matched = false;
				break;
			}
			if (!matched) continue;
			return pos + 1L;
		}
		return -1L;
	}

	public int setBytes(long pos, byte[] bytes) throws SQLException {
		throw new UnsupportedOperationException("Method setBytes() not yet implemented.");
	}

	public int setBytes(long pos, byte[] bytes, int start, int len) throws SQLException {
		throw new UnsupportedOperationException("Method setBytes() not yet implemented.");
	}

	public void truncate(long len) throws SQLException {
		throw new UnsupportedOperationException("Method truncate() not yet implemented.");
	}

	public String toString() {
		return new StringBuffer().append("ReadOnlyBlob@").append(Integer.toHexString(this.hashCode())).toString();
	}

	/** Holds nothing of its own to release; the file region stays with its table. */
	public void free() throws SQLException {
	}

	/** A stream of len bytes from the 1-based position pos. */
	public InputStream getBinaryStream(long pos, long len) throws SQLException {
		// Rejects ranges that run past the end: length 10, pos 8 and len 4 gives 7 + 4 = 11, which
		// is more than 10.
		if (pos < 1L || len < 0L || pos - 1L + len > length) {
			throw SQLState.SQLException("Position " + pos + " and length " + len + " are out of the blob's " + length + " bytes", 217353);
		}
		return new com.valsalia.concurrent.RangeInputStream(source, offset + pos - 1L, len);
	}

}
