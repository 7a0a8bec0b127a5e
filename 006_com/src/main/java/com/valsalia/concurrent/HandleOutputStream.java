package com.valsalia.concurrent;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

/** Writes a FileHandle's content anew, from its start (StorageFile.openOutputStream). */
class HandleOutputStream extends OutputStream {
	private final FileHandle handle;
	private long position;

	HandleOutputStream(FileHandle handle) throws SQLException {
		this.handle = handle;
		handle.setLength(0);
	}

	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		try {
			handle.write(position, b, off, len);
			position += len;
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
