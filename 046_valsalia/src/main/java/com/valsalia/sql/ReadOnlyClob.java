/*
 * Gives read-only access to character data stored as the byte range from startOffset for
 * dataLength bytes inside an AccessBase source, decoding with the given charset. Reads go through
 * readAtRange, RangeInputStream or LobSearch, and each of them other than length() reaches
 * checkOpen, which fails once free() has set the source to null. The write and truncate methods
 * throw UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * A CLOB implementation processing CLOBs embedded in the database system.
 */
public class ReadOnlyClob implements Clob {
	/**
	 * Becomes null after free(); checkOpen treats null as closed, and both touch it under this
	 * object's monitor.
	 */
	private com.valsalia.concurrent.AccessBase source;
	private long startOffset;
	private long dataLength;
	private String charset;

	private synchronized void checkOpen() throws SQLException {
		if (source == null)
			throw SQLState.SQLException("Invalid operation on closed BLOB",
					139264);
	}

	public ReadOnlyClob(com.valsalia.concurrent.AccessBase source, long offset,
			long length, String charset) {
		this.source = source;
		this.startOffset = offset;
		this.dataLength = length;
		this.charset = charset;
	}

	public String toString() {
		return "ReadOnlyClob@" + Integer.toHexString(this.hashCode());
	}

	public long length() throws SQLException {
		return dataLength;
	}

	public String getSubString(long pos, int length) throws SQLException {
		checkOpen();
		// Positions are 1-based, so with dataLength 10 the values 1 to 10 pass and 0 or 11 throw.
		if (pos > dataLength || pos < 1)
			throw SQLState
					.SQLException(
							"Starting position for getSubString can not be < 1 or >"
									+ dataLength, 217353);
		// Clamps the request to the bytes left; with dataLength 10, pos 8 and length 5 it becomes
		// 10 - 8 + 1 = 3.
		if (length > dataLength - pos + 1)
			length = (int) (dataLength - pos + 1);
		byte[] buf = new byte[length];
		// Decodes only as many bytes as readAtRange reports; pos and length count stored bytes,
		// not decoded characters.
		return com.valsalia.global.ByteDecoder.decode(buf, 0,
				source.readAtRange(startOffset + (pos - 1), buf, 0, length), charset);
	}

	public Reader getCharacterStream() throws SQLException {
		try {
			return new InputStreamReader(getAsciiStream(), charset);
		} catch (UnsupportedEncodingException e) {
			throw SQLState.SQLException(null, e, 786688);
		}
	}

	public InputStream getAsciiStream() throws SQLException {
		checkOpen();
		return new com.valsalia.concurrent.RangeInputStream(source, startOffset, dataLength);
	}

	public long position(String pattern, long startOffset) throws SQLException {
		checkOpen();
		// Encodes the pattern with the same charset so LobSearch compares bytes to bytes; the
		// parameter startOffset hides the field, so this.startOffset gives the base of the range.
		byte[] ch = com.valsalia.global.ByteDecoder.toBytes(pattern, charset);
		return LobSearch.position(source, this.startOffset,
				dataLength, ch, startOffset);
	}

	public long position(Clob pattern, long start) throws SQLException {
		// Reads the whole pattern CLOB as one string, with its length cast to int.
		return position(pattern.getSubString(1, (int) pattern.length()), start);
	}

	public int setString(long pos, String str) throws SQLException {
		// A null string is passed on with length 0.
		return setString(pos, str, 0, str == null ? 0 : str.length());
	}

	public int setString(long pos, String str, int offset, int len)
			throws SQLException {
		throw new UnsupportedOperationException(
				"Method setString() not yet implemented.");
	}

	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw new UnsupportedOperationException(
				"Method setAsciiStream() not yet implemented.");
	}

	public Writer setCharacterStream(long pos) throws SQLException {
		throw new UnsupportedOperationException(
				"Method setCharacterStream() not yet implemented.");
	}

	public void truncate(long len) throws SQLException {
		throw new UnsupportedOperationException(
				"Method truncate() not yet implemented.");
	}

	public void free() throws SQLException {
		synchronized (this) {
			source = null;
		}
	}

	public Reader getCharacterStream(long pos, long length) throws SQLException {
		checkOpen();
		// Accepts the range only when it fits: with dataLength 10, pos 3 and length 8 give 2 + 8 =
		// 10 and pass, while length 9 throws.
		if (pos < 1 || length < 0 || pos - 1 + length > dataLength)
			throw SQLState.SQLException("Invalid position " + pos + " or length " + length
					+ " for a CLOB of " + dataLength, 217353);
		try {
			return new InputStreamReader(new com.valsalia.concurrent.RangeInputStream(source,
					startOffset + pos - 1, length), charset);
		} catch (UnsupportedEncodingException e) {
			throw SQLState.SQLException(null, e, 786688);
		}
	}
}
