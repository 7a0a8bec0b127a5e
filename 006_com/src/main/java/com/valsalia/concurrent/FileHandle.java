package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.Arrays;

import com.dorlafen.global.ErrorFactory;

/**
 * The content of a file StorageFile keeps: its bytes in memory where the connection keeps its
 * temporary data in memory (tmpdir _memory_), else in a temporary file under the temporary
 * directory (tmpdir, or the system's), made when first written and deleted when closed.
 */
public class FileHandle {
	private final File directory;
	private byte[] data = new byte[0];
	private long size;
	private File path;
	private RandomAccessFile file;

	private FileHandle(File directory) {
		this.directory = directory;
	}

	public static FileHandle create(ConnectionConfig config, int options) {
		if (config.isMemoryOnly())
			return new FileHandle(null);
		String tmpdir = config.getProperty("tmpdir");
		return new FileHandle(new File(tmpdir != null && tmpdir.length() > 0 ? tmpdir : System.getProperty("java.io.tmpdir")));
	}

	public synchronized long length() throws SQLException {
		return size;
	}

	/** Reads up to len bytes at position into b; -1 at or past the end. */
	public synchronized int read(long position, byte[] b, int off, int len) throws SQLException {
		if (position >= size)
			return -1;
		len = (int) Math.min(len, size - position);
		if (directory == null) {
			System.arraycopy(data, (int) position, b, off, len);
			return len;
		}
		try {
			file.seek(position);
			return file.read(b, off, len);
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to read " + path, e, 393216);
		}
	}

	/** Writes len bytes of b at position, the content growing as needed. */
	public synchronized void write(long position, byte[] b, int off, int len) throws SQLException {
		try {
			if (directory == null) {
				if (position + len > data.length)
					data = Arrays.copyOf(data, (int) Math.max(position + len, data.length * 2L));
				System.arraycopy(b, off, data, (int) position, len);
			} else {
				if (file == null) {
					path = File.createTempFile("STORE", null, directory);
					file = new RandomAccessFile(path, "rw");
				}
				file.seek(position);
				file.write(b, off, len);
			}
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to write " + path, e, 393216);
		}
		size = Math.max(size, position + len);
	}

	/** Cuts the content to length bytes. */
	public synchronized void setLength(long length) throws SQLException {
		try {
			if (file != null)
				file.setLength(length);
			if (directory == null && length < size)
				Arrays.fill(data, (int) length, (int) size, (byte) 0);
		} catch (IOException e) {
			throw ErrorFactory.create("Failed to write " + path, e, 393216);
		}
		size = Math.min(size, length);
	}

	public synchronized void close() throws SQLException {
		data = new byte[0];
		size = 0;
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				throw ErrorFactory.create("Failed to close " + path, e, 393216);
			} finally {
				file = null;
				path.delete();
			}
		}
	}
}
