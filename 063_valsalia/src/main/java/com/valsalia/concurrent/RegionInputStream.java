/*
 * Reads a fixed window of a LargeObjectAccess as an InputStream. position counts bytes from
 * offset, and reads stop at length. SQLExceptions from the source are rethrown as IOExceptions
 * that carry only their message. mark and reset just save and restore position.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class RegionInputStream extends InputStream {
	LargeObjectAccess source;
	long offset;
	long length;

	long position;

	long markPosition;

	public RegionInputStream(LargeObjectAccess acs, long offset, long length) {
		source = acs;
		this.offset = offset;
		this.length = length;
		markPosition = 0;
		position = 0;
	}

	public int read() throws IOException {
		try {
			if (position >= length) {
				return -1;
			}

			// position moves only when a byte came back; a negative result is passed through
			// unchanged.
			int b = source.readByteAt(offset + position);
			if (b >= 0) {
				position++;
			}

			return b;
		} catch (SQLException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	public int read(byte[] bytes, int off, int len) throws IOException {
		// A zero-length request at the end still reaches readRange instead of returning -1.
		if (len > 0 && position >= length) {
			return -1;
		}

		// Clamps the request to the bytes left in the window. Example: length 100, position 90 and
		// len 50 read at most 10.
		if (len > length - position) {
			len = (int)(length - position);
		}

		try {
			int count = source.readRange(offset + position, bytes, off, len);
			if (count > 0) {
				position += count;
			}

			return count;
		} catch (SQLException ex) {
			throw new IOException(ex.getMessage());
		}
	}

	public long skip(long n) throws IOException {
		if (n > length - position) {
			n = (int)(length - position);
		}
		// A negative n skips nothing and returns 0.
		if (n < 0)
			n = 0;
		else
			position += n;
		return n;
	}

	public int available() throws IOException {
		return (int)(length - position);
	}

	public void close() throws IOException {
		source = null;
	}

	/**
	 * The read limit is ignored, so reset can return to the mark after any number of bytes.
	 */
	public synchronized void mark(int i) {
		markPosition = position;
	}

	public synchronized void reset() throws IOException {
		position = markPosition;
	}

	public boolean markSupported() {
		return true;
	}

}
