/*
 * Adapts a positioned ArchiveData source into an InputStream by keeping its own cursor and asking
 * the source for bytes there on each read; mark and reset save and restore that cursor, and
 * SQLExceptions become IOExceptions carrying only the message.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

class ArchiveInputStream extends InputStream {
	private ArchiveData source;
	protected byte[] singleByte = new byte[1];

	protected int position;
	protected int markPosition = 0;

	protected ArchiveInputStream(ArchiveData data) {
		source = data;
	}

	public int read() throws IOException {
		// The mask yields 0..255, so a 0xFF byte is not mistaken for the -1 end marker.
		return read(singleByte) == 1 ? singleByte[0] & 0xFF : -1;
	}

	public int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	public int read(byte[] buf, int offset, int length) throws IOException {
		try {
			int r = source.readAt(position, buf, offset, length);
			if (r > 0) {
				position += r;
			}
			return r;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	public long skip(long length) throws IOException {
		try {
			// Clamps to the bytes left: skipping 50 at position 90 of 100 skips 10.
			if (position + length > source.getLength()) {
				length = (int) (source.getLength() - position);
			}
			if (length < 0L) {
				return 0L;
			}
			position = (int) (position + length);
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
		return length;
	}

	public int available() throws IOException {
		try {
			return (int) (source.getLength() - position);
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	public void close() throws IOException {
		source = null;
	}

	/**
	 * The limit is ignored, so the mark stays valid however far the stream reads.
	 */
	public synchronized void mark(int limit) {
		markPosition = position;
	}

	public synchronized void reset() throws IOException {
		position = markPosition;
	}

	public boolean markSupported() {
		return true;
	}
}
