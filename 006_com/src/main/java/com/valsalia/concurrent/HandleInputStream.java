package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/** Reads a FileHandle's content from its start (StorageFile.openInputStream). */
class HandleInputStream extends InputStream {
	private final FileHandle handle;
	private long position;

	HandleInputStream(FileHandle handle) {
		this.handle = handle;
	}

	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		try {
			int n = handle.read(position, b, off, len);
			if (n > 0)
				position += n;
			return n;
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
