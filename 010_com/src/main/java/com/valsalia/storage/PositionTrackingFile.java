/*
 * Wraps a channel with its own read/write position. Before each access it asks the indexed file to
 * grow to cover the bytes touched and seeks the inner channel there. Size comes from the indexed
 * file, and the index is flushed before truncating.
 */
package com.valsalia.storage;

import java.sql.SQLException;

class PositionTrackingFile extends FilterChannel {
	private IndexedStorage file;
	/**
	 * The starting value of -1 means seek must be called before the first read or write.
	 */
	private long position = -1;

	protected PositionTrackingFile(PositionedStorage storage,
			IndexedStorage file) throws SQLException {
		super(storage);
		this.file = file;
	}

	protected long rawSize() throws SQLException {
		return file.getLength();
	}

	protected void truncate(long size) throws SQLException {
		file.flushIndex();
		inner.truncate(size);
	}

	public void seek(long pos) throws SQLException {
		this.position = pos;
	}

	public int read(byte[] buffer, int off, int count)
			throws SQLException {
		file.ensureCapacity(position + count);
		inner.seek(position);
		int c = inner.read(buffer, off, count);
		if (c > 0) {
			position += c;
		}
		return c;
	}

	public void write(byte[] buffer, int off, int count)
			throws SQLException {
		file.ensureCapacity(position + count);
		inner.seek(position);
		inner.write(buffer, off, count);
		position += count;
	}
}
