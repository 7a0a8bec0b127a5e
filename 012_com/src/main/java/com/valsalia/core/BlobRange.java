package com.valsalia.core;

import java.sql.SQLException;

/**
 * Where a large value lies in its channel: its first byte and its length.
 */
public class BlobRange {
	private long offset;
	private long length;

	public long length() {
		return length;
	}

	/**
	 * Sets this range to the part of parent from offset (0-based, within parent) for length bytes.
	 */
	public void setRange(BlobRange parent, long offset, long length) {
		this.offset = parent.offset + offset;
		this.length = length;
	}

	/**
	 * Reads up to len bytes of the value from pos (0-based) into b at off, no further than the
	 * value's end.
	 *
	 * @return the number of bytes read, 0 at or past the end
	 */
	public int read(long pos, byte[] b, int off, int len, DataChannel channel) throws SQLException {
		int n = (int) Math.min(len, length - pos);
		int done = 0;
		while (done < n) {
			int r = channel.read(offset + pos + done, b, off + done, n - done);
			if (r <= 0) {
				break;
			}
			done += r;
		}
		return done;
	}
}
