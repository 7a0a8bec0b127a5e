package com.valsalia.concurrent;

import java.sql.SQLException;

class PositionedBlobStream extends BaseFile {
	private StreamPumpFile store;
	/**
	 * -1 until setPosition is called; reads and writes expect it to be set first.
	 */
	private long position = -1L;

	protected PositionedBlobStream(ChunkBuffer cache, StreamPumpFile file)
			throws SQLException {
		super(cache);
		store = file;
	}

	protected long getLength() throws SQLException {
		return store.length();
	}

	protected void truncate(long length) throws SQLException {
		// Waits for the pump to finish so that later pumped data cannot land after the truncation.
		store.waitUntilDone();
		delegate.truncate(length);
	}

	public void setPosition(long newPos) throws SQLException {
		position = newPos;
	}

	public int readAt(byte[] buf, int offset, int length) throws SQLException {
		// wait until the pumped data covers the requested range
		store.waitForPosition(position + length);

		// The delegate is repositioned on every call, so its own position is never relied on.
		delegate.setPosition(position);

		int l = delegate.readAt(buf, offset, length);
		if (l > 0) {
			position += l;
		}
		return l;
	}

	public void writeAt(byte[] buf, int offset, int length) throws SQLException {
		store.waitForPosition(position + length);

		delegate.setPosition(position);

		delegate.writeAt(buf, offset, length);
		position += length;
	}
}
