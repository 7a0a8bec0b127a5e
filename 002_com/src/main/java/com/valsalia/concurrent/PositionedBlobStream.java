/*
 * Reads and writes a raw file at a cursor kept here. Each transfer first blocks on the
 * StreamPumpFile until its pumped data reaches the end of the requested range, then seeks the raw
 * file to the cursor.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class PositionedBlobStream extends BaseFile {
	private StreamPumpFile store;
	private long position = -1L;

	protected PositionedBlobStream(ChunkBuffer cache, StreamPumpFile file)
			throws SQLException {
		super(cache);
		store = file;
	}

	protected long fileLength() throws SQLException {
		return store.length();
	}

	protected void truncate(long length) throws SQLException {
		store.waitUntilDone();
		rawFile.truncate(length);
	}

	public void seek(long newPos) throws SQLException {
		position = newPos;
	}

	/**
	 * Reads return up to length bytes, and the cursor moves only by the count actually read.
	 */
	public int readRaw(byte[] buf, int offset, int length) throws SQLException {
		// wait until the pumped data covers the requested range
		store.waitForPosition(position + length);

		rawFile.seek(position);

		int l = rawFile.readRaw(buf, offset, length);
		if (l > 0) {
			position += l;
		}
		return l;
	}

	public void writeRaw(byte[] buf, int offset, int length) throws SQLException {
		store.waitForPosition(position + length);

		rawFile.seek(position);

		rawFile.writeRaw(buf, offset, length);
		// Writes advance the cursor by the full length.
		position += length;
	}
}
