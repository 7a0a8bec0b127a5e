package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * The bytes of a binary large object read in order from its store.
 */
public class BlobStream extends InputStream {
	private final AbstractStore store;
	private final BlobSource source;
	private long position;

	public BlobStream(AbstractStore store, BlobSource source) {
		this.store = store;
		this.source = source;
	}

	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		try {
			long left = source.length() - position;
			if (left <= 0) {
				return -1;
			}
			int n = source.readInto((int) position, b, off, (int) Math.min(len, left), store);
			if (n > 0) {
				position += n;
			}
			return n;
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
