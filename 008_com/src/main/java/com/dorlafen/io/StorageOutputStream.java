package com.dorlafen.io;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Storage based output stream. The entire storage is cleared first, and will be overwritten.
 *
 */
class StorageOutputStream extends OutputStream {
	/** The storage. */
	private StreamPump storage;
	/** The position. */
	protected int position;
	/** The buffer. */
	protected byte[] buffer = new byte[1];

	/**
	 * Instantiates a new storage output stream.
	 *
	 * @param storage the storage
	 * @throws SQLException the SQL exception
	 */
	protected StorageOutputStream(StreamPump storage) throws SQLException {
		// The storage is truncated before use, so the stream always overwrites from position 0.
		storage.setLength(0);
		this.storage = storage;
	}

	@Override
	public void write(int b) throws IOException {
		buffer[0] = (byte)b;
		try {
			storage.writeAt(position, buffer, 0, 1);
		} catch (SQLException e) {
			// Only the message is carried into the IOException.
			throw new IOException(e.getMessage());
		}
		++position;
	}

	@Override
	public void write(byte[] bs, int off, int len) throws IOException {
		if (bs == null) {
			throw new NullPointerException();
		}
		// off + len < 0 catches int overflow of the sum.
		if (off < 0 || off > bs.length || len < 0
				|| off + len > bs.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return;
		}
		try {
			storage.writeAt(position, bs, off, len);
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
		position += len;
	}
}
