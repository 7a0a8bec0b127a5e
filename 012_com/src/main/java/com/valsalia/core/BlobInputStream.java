package com.valsalia.core;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Reads a large value from its channel as a stream.
 */
public class BlobInputStream extends InputStream {
	private final DataChannel channel;
	private final BlobRange range;
	private long pos;

	public BlobInputStream(DataChannel channel, BlobRange range) {
		this.channel = channel;
		this.range = range;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		try {
			int n = range.read(pos, b, off, len, channel);
			if (n <= 0) {
				return -1;
			}
			pos += n;
			return n;
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
