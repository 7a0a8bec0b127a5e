package com.valsalia.concurrent;

import com.valsalia.global.ByteBuilder;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

/**
 * A data, index or source file open for reading, or for reading and writing.
 */
public class RandomFile {
	private final StorageFile file;
	private RandomAccessFile raf;
	private int mode;

	public RandomFile(StorageFile file, int mode) throws SQLException {
		this.file = file;
		this.mode = mode;
		raf = open(mode);
	}

	private RandomAccessFile open(int mode) throws SQLException {
		try {
			return new RandomAccessFile(file.getFile(), (mode & 1) != 0 ? "rw" : "r");
		} catch (IOException e) {
			throw fail("open", e);
		}
	}

	private SQLException fail(String what, IOException e) {
		return SQLState.SQLException("Failed to " + what + " " + file + ": " + e.getMessage(), 393216);
	}

	public long length() throws SQLException {
		try {
			return raf.length();
		} catch (IOException e) {
			throw fail("read the length of", e);
		}
	}

	public void setLength(long length) throws SQLException {
		try {
			raf.setLength(length);
		} catch (IOException e) {
			throw fail("resize", e);
		}
	}

	public void seek(long position) throws SQLException {
		try {
			raf.seek(position);
		} catch (IOException e) {
			throw fail("seek in", e);
		}
	}

	/** Reads up to length bytes at position; returns how many were read (0 at the end). */
	public int readAt(long position, byte[] buf, int offset, int length) throws SQLException {
		try {
			raf.seek(position);
			int total = 0;
			while (total < length) {
				int n = raf.read(buf, offset + total, length - total);
				if (n < 0)
					break;
				total += n;
			}
			return total;
		} catch (IOException e) {
			throw fail("read", e);
		}
	}

	public int read(long position, byte[] buf) throws SQLException {
		return readAt(position, buf, 0, buf.length);
	}

	/**
	 * Reads the line at position into line, without its CR/LF end; returns the bytes it took,
	 * end included, or 0 at the end of the file.
	 */
	public int readLine(long position, ByteBuilder line, byte[] buffer) throws SQLException {
		int consumed = 0;
		while (true) {
			int n = readAt(position + consumed, buffer, 0, buffer.length);
			if (n <= 0)
				return consumed;
			for (int i = 0; i < n; i++) {
				byte b = buffer[i];
				if (b == '\n') {
					if (line.length() > 0 && line.byteAt(line.length() - 1) == '\r')
						line.setLength(line.length() - 1);
					return consumed + i + 1;
				}
				line.write(buffer, i, 1);
			}
			consumed += n;
		}
	}

	public void write(long position, byte[] buf, int offset, int length) throws SQLException {
		try {
			raf.seek(position);
			raf.write(buf, offset, length);
		} catch (IOException e) {
			throw fail("write", e);
		}
	}

	public void write(long position, byte[] buf) throws SQLException {
		write(position, buf, 0, buf.length);
	}

	public void writeAll(long position, byte[] buf) throws SQLException {
		write(position, buf, 0, buf.length);
	}

	/** Writes buf at position and returns the position after it. */
	public long writeNext(long position, byte[] buf) throws SQLException {
		write(position, buf, 0, buf.length);
		return position + buf.length;
	}

	public void writeByte(long position, int b) throws SQLException {
		write(position, new byte[] { (byte) b }, 0, 1);
	}

	/** Copies the stream into the file from position on. */
	public void writeStream(long position, InputStream in) throws SQLException {
		byte[] buf = new byte[8192];
		try {
			for (int n; (n = in.read(buf)) > 0; position += n)
				write(position, buf, 0, n);
		} catch (IOException e) {
			throw fail("copy a stream into", e);
		}
	}

	/** Reopens the file in another mode; false when the file can't be opened so. */
	public boolean upgrade(int newMode) throws SQLException {
		if ((newMode & 1) == (mode & 1))
			return true;
		RandomAccessFile reopened;
		try {
			reopened = open(newMode);
		} catch (SQLException e) {
			return false;
		}
		close();
		raf = reopened;
		mode = newMode;
		return true;
	}

	public void setMode(int newMode) throws SQLException {
		if (!upgrade(newMode))
			throw SQLState.SQLException("Failed to open " + file + " in mode " + newMode, 393216);
	}

	/**
	 * Locks length bytes at position, retrying for up to timeout milliseconds; null when the
	 * range stays locked. A file open for reading only takes shared locks.
	 */
	public FileLock lock(Object identity, long position, long length, boolean shared, int timeout) throws SQLException {
		long end = System.currentTimeMillis() + Math.max(timeout, 0);
		while (true) {
			try {
				java.nio.channels.FileLock lock = raf.getChannel().tryLock(position, length, shared || (mode & 1) == 0);
				if (lock != null)
					return new FileLock(lock);
			} catch (OverlappingFileLockException e) {
				// held by another table of this process
			} catch (IOException e) {
				throw fail("lock", e);
			}
			if (System.currentTimeMillis() >= end)
				return null;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	/** Whether another holder locks the range. */
	public boolean isLocked(long position, long length, boolean shared) throws SQLException {
		FileLock lock = lock(null, position, length, shared, 0);
		if (lock == null)
			return true;
		lock.release();
		return false;
	}

	public void close() throws SQLException {
		try {
			raf.close();
		} catch (IOException e) {
			throw fail("close", e);
		}
	}

	public String toString() {
		return file.toString();
	}
}
