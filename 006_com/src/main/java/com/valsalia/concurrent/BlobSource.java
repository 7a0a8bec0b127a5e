package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Where a binary large object lies: its length, and its bytes read from a store at an offset
 * counted from its first byte.
 */
public interface BlobSource {
	public long length() throws SQLException;

	/**
	 * Reads up to len bytes from offset into b at off; returns how many were read.
	 */
	public int readInto(int offset, byte[] b, int off, int len, AbstractStore store) throws SQLException;

	/**
	 * Index of the last chunk the object is stored in.
	 */
	public int lastChunk() throws SQLException;

	/**
	 * Reads the bytes of the chunk at index into buffer; returns the index of the last chunk read.
	 */
	public int readChunk(int index, com.dorlafen.global.ByteBuffer buffer, AbstractStore store) throws SQLException;
}
