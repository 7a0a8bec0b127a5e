/*
 * A read-only java.sql.Blob over a BlobSource whose bytes are read through an AbstractStore.
 * Positions are 1-based, as in JDBC. Reads and searches first check that free has not cleared the
 * store, and the write methods throw UnsupportedOperationException. Searches read the source one
 * byte per comparison.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.BlobSource;
import com.valsalia.concurrent.BlobStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public class ReadOnlyBlob implements Blob {

	/**
	 * This is synchronized like free, so both lock the same object.
	 */
	private synchronized void checkOpen() throws SQLException {
		if( reader == null )
			throw ErrorFactory.create("Invalid operation on closed BLOB", 139264);
	}

	private AbstractStore reader;
	private BlobSource lobSource;

	public ReadOnlyBlob(AbstractStore reader, BlobSource source) {

		this.reader = reader;
		this.lobSource = source;

	}

	public long length() throws SQLException {
		return lobSource.length();
	}

	public byte[] getBytes(long pos, int length) throws SQLException {
		checkOpen();

		if( pos > lobSource.length() || pos < 1 )
			throw ErrorFactory.create("Position 'pos' can not be < 1 or >" + lobSource.length(),
					217353);

		// Clamps to the bytes left: with a blob length of 8, pos 5 and a request for 10, length
		// becomes 8 - 5 + 1 = 4.
		if( length > lobSource.length() - pos + 1 ) {
			length = (int) (lobSource.length() - pos + 1);
		}
		byte[] b = new byte[length];

		int read;
		read = lobSource.readInto((int) (pos - 1), b, 0, length, reader);
		// A short read returns only the bytes actually read rather than a zero-padded tail.
		if( read != length ) {
			b = ByteArrayUtil.copyOfRange(b, 0, read);
		}
		return b;
	}

	public InputStream getBinaryStream() throws SQLException {

		return new BlobStream(reader, lobSource);
	}

	/**
	 * pos - the ordinal position of the first byte in the BLOB value to be extracted; the first byte
	 * is at position 1 The method returns the byte position at which the pattern begins, -1 if the
	 * pattern is not found in the BLOB value
	 */
	public long position(byte[] pattern, long pos) throws SQLException {
		checkOpen();
		return findBytes(reader, lobSource, pattern, pos);
	}

	protected static long findBytes(AbstractStore store, BlobSource source, byte[] pattern, long pos)
			throws SQLException {

		// pos must lie in the range 1 to length; length plus one is rejected.
		if( pos > source.length() || pos < 1 )
			throw ErrorFactory.create("Starting position for search can not be < 1 or >"
					+ source.length(), 217353);

		for( long i = pos - 1; i < source.length(); i++ ) {
			// Stops once the pattern no longer fits: for a length of 10 and a 3-byte pattern, the
			// last start offset tried is 7, reported as position 8.
			if( pattern.length > source.length() - i )
				break;

			// The 0xff mask puts the pattern byte in the range 0-255, so values above 127 compare
			// equal to byteAt's result.
			if( pattern.length > 0 && byteAt(store, source, i) != (pattern[0] & 0xff) )
				continue;
			// An empty pattern skips the first-byte test and stays matched, so it is found at pos.
			boolean matched = true;

			for( int j = 1; j < pattern.length; j++ )
				if( byteAt(store, source, i + j) != (pattern[j] & 0xff) ) {
					matched = false;
					break;
				}

			// Offset i is 0-based, so i + 1 converts it back to the 1-based position.
			if( matched )
				return i + 1;

		}
		return -1;

	}

	/**
	 * The byte at offset i of the object (0-based, counted from its first byte), 0-255.
	 */
	private static int byteAt(AbstractStore store, BlobSource source, long i) throws SQLException {
		byte[] b = new byte[1];
		source.readInto((int) i, b, 0, 1, store);
		return b[0] & 0xff;
	}

	public long position(Blob pattern, long pos) throws SQLException {
		checkOpen();

		if( pos > lobSource.length() || pos < 1 )
			throw ErrorFactory.create("Starting position for search can not be < 1 or >"
					+ lobSource.length(), 217353);

		for( long i = pos - 1; i < lobSource.length(); i++ ) {
			if( pattern.length() > lobSource.length() - i )
				break;
			// The pattern Blob is read one byte at a time with getBytes for each comparison, using
			// the same 1-based offsets.
			if( byteAt(reader, lobSource, i) != (pattern.getBytes(1, 1)[0] & 0xff) )
				continue;
			boolean matched = true;
			for( int j = 1; j < pattern.length(); j++ )
				if( byteAt(reader, lobSource, i + j) != (pattern.getBytes(j + 1, 1)[0] & 0xff) ) {
					matched = false;
					break;
				}

			if( matched )
				return i + 1;

		}

		return -1;
	}

	public String toString() {
		return "ReadOnlyBlob@"+Integer.toHexString(this.hashCode());
	}
	
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		// A null array is passed on with a length of 0; the four-argument form throws in every
		// case.
		return setBytes(pos,bytes,0, bytes==null? 0:bytes.length);
	}

	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		throw new UnsupportedOperationException("Method setBytes() not yet implemented.");
		
	}
	

	public OutputStream setBinaryStream(long pos) throws SQLException {
		throw new java.lang.UnsupportedOperationException(
				"Method setBinaryStream() not yet implemented.");
	}
	
	public void truncate(long len) throws SQLException {
		throw new java.lang.UnsupportedOperationException("Method truncate() not yet implemented.");
	}

	/**
	 * Closes the BLOB: later reads fail.
	 */
	public synchronized void free() throws SQLException {
		reader = null;
	}

	/**
	 * The length bytes from pos (1-based) as a stream.
	 */
	public InputStream getBinaryStream(long pos, long length) throws SQLException {
		checkOpen();
		// Rejects ranges past the end: for a length of 6, pos 3 with length 4 ends at 3 + 4 - 1 =
		// 6 and is allowed, while length 5 is not.
		if( pos < 1 || length < 0 || pos + length - 1 > lobSource.length() )
			throw ErrorFactory.create("Position 'pos' can not be < 1 and pos + length - 1 can not be >"
					+ lobSource.length(), 217353);
		// The whole range is read into memory at once through getBytes.
		return new java.io.ByteArrayInputStream(getBytes(pos, (int) length));
	}
	
	
}
