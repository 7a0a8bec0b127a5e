package com.valsalia.storage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

class LobInputStream extends InputStream {
	private Backend lob;

	/**
	 * Used to implement read().
	 */
	protected byte[] singleByte = new byte[1];

	/**
	 * position
	 */
	protected int position;

	/**
	 * marked
	 */
	protected int markPosition = 0;

	protected LobInputStream(Backend lob) {
		this.lob = lob;
	}

	/**
	 * Method read
	 *
	 * @return int
	 *
	 * @throws IOException
	 */
	public int read() throws IOException {
		// The byte is masked to 0..255. Any count other than 1, including 0, is reported as -1.
		return read(singleByte) == 1 ? (singleByte[0] & 0xff) : -1;
	}

	/**
	 * Method read
	 *
	 * @param buf
	 *            byte[]
	 *
	 * @return int
	 *
	 * @throws IOException
	 */
	public int read(byte buf[]) throws IOException {
		return read(buf, 0, buf.length);
	}

	/**
	 * Method read
	 *
	 * @param buf
	 *            byte[]
	 * @param off
	 *            int
	 * @param len
	 *            int
	 *
	 * @return int
	 *
	 * @throws IOException
	 */
	public int read(byte[] buf, int off, int len) throws IOException {
		try {
			// Reads at this stream's own position, and position advances only on a positive count.
			int c = lob.readAt(position, buf, off, len);
			if (c > 0) {
				position += c;
			}
			return c;
		} catch (SQLException e) {
			// Only the message of the SQLException is kept in the IOException.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Method skip
	 *
	 * @param n
	 *            long
	 *
	 * @return long
	 *
	 * @throws IOException
	 */
	public long skip(long n) throws IOException {
		try {

			// The skip is clamped to the remaining length: length 100, position 90, skip 50
			// returns 10. A negative result returns 0.
			if (position + n > lob.getLength()) {
				n = (int) (lob.getLength() - position);
			}
			if (n < 0) {
				return 0;
			}
			position += n;
			return n;
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Method available
	 *
	 * @return int
	 *
	 * @throws IOException
	 */
	public int available() throws IOException {
		try {
			return (int) (lob.getLength() - position);
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Method close
	 *
	 * @throws IOException
	 */
	public void close() throws IOException {
		// Only the reference is dropped; the backend itself is not closed here.
		lob = null;
	}

	/**
	 * Method mark
	 *
	 * @param i
	 *            int
	 */
	public synchronized void mark(int i) {
		// The read limit is ignored; reset returns to this position from any distance.
		markPosition = position;
	}

	/**
	 * Method reset
	 *
	 * @throws IOException
	 */
	public synchronized void reset() throws IOException {
		position = markPosition;
	}

	/**
	 * Method markSupported
	 *
	 * @return boolean
	 */
	public boolean markSupported() {
		return true;
	}
}
