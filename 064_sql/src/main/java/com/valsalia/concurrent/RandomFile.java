package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;
import java.util.ArrayList;

import com.valsalia.util.ByteBuilder;
import com.valsalia.util.SqlErrors;

/**
 * A table, index or memo file open for random access, read-only or read-write, with byte-range
 * locks that other processes see.
 */
public class RandomFile {
	private final VirtualFile file;
	private RandomAccessFile raf;
	private boolean writable;
	private final ArrayList<LockHandle> locks = new ArrayList<LockHandle>();

	RandomFile(VirtualFile file, boolean writable) throws SQLException {
		this.file = file;
		open(writable);
	}

	private void open(boolean write) throws SQLException {
		try {
			raf = new RandomAccessFile(file.getFile(), write ? "rw" : "r");
			writable = write;
		} catch (IOException e) {
			throw SqlErrors.create("Failed to open " + file + ": " + e.getMessage(), 0x58030);
		}
	}

	/** Whether an access mode writes: read-only is 6, the others (0, 1, 3) read and write. */
	static boolean isWriteMode(int mode) {
		return mode != 6;
	}

	public VirtualFile getFile() {
		return file;
	}

	private SQLException error(String what, IOException e) {
		return SqlErrors.create("Failed to " + what + " " + file + ": " + e.getMessage(), 0x58030);
	}

	/** Reopens the file in the access mode; true when it can be used so. */
	public synchronized boolean setAccessMode(int mode) throws SQLException {
		boolean write = isWriteMode(mode);
		if (write == writable || !write) {
			return true;
		}
		if (!file.canWrite()) {
			return false;
		}
		try {
			raf.close();
		} catch (IOException e) {
			throw error("reopen", e);
		}
		open(true);
		return true;
	}

	public synchronized long length() throws SQLException {
		try {
			return raf.length();
		} catch (IOException e) {
			throw error("read the length of", e);
		}
	}

	public long size() throws SQLException {
		return length();
	}

	public synchronized void setLength(long length) throws SQLException {
		try {
			raf.setLength(length);
		} catch (IOException e) {
			throw error("set the length of", e);
		}
	}

	public void truncate(long length) throws SQLException {
		setLength(length);
	}

	/** Reads up to length bytes at position; returns how many were read (fewer at the end). */
	public synchronized int read(long position, byte[] b, int offset, int length) throws SQLException {
		try {
			raf.seek(position);
			int total = 0;
			while (total < length) {
				int n = raf.read(b, offset + total, length - total);
				if (n < 0) {
					break;
				}
				total += n;
			}
			return total;
		} catch (IOException e) {
			throw error("read", e);
		}
	}

	public int read(long position, byte[] b) throws SQLException {
		return read(position, b, 0, b.length);
	}

	public int readAll(long position, byte[] b) throws SQLException {
		return read(position, b, 0, b.length);
	}

	/** The byte at position, or -1 past the end. */
	public int readByte(long position) throws SQLException {
		byte[] b = new byte[1];
		return read(position, b, 0, 1) < 1 ? -1 : b[0] & 0xff;
	}

	public synchronized void write(long position, byte[] b, int offset, int length) throws SQLException {
		try {
			raf.seek(position);
			raf.write(b, offset, length);
		} catch (IOException e) {
			throw error("write", e);
		}
	}

	public void write(long position, byte[] b) throws SQLException {
		write(position, b, 0, b.length);
	}

	public void writeAll(long position, byte[] b) throws SQLException {
		write(position, b, 0, b.length);
	}

	public void writeByte(long position, int value) throws SQLException {
		write(position, new byte[] { (byte) value }, 0, 1);
	}

	/** Copies the stream into the file from position on. */
	public void writeFrom(long position, InputStream in) throws SQLException {
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = in.read(buffer)) > 0) {
				write(position, buffer, 0, n);
				position += n;
			}
		} catch (IOException e) {
			throw error("copy a stream into", e);
		}
	}

	/**
	 * Reads the line that starts at offset into line (without its CR/LF) and returns how many
	 * bytes it took, line end included; 0 at the end of the file.
	 */
	public int readLine(long offset, ByteBuilder line, byte[] buffer) throws SQLException {
		int used = 0;
		while (true) {
			int n = read(offset + used, buffer, 0, buffer.length);
			if (n <= 0) {
				return used;
			}
			for (int i = 0; i < n; i++) {
				used++;
				if (buffer[i] == 10) {
					return used;
				}
				if (buffer[i] != 13) {
					line.append(buffer[i]);
				}
			}
		}
	}

	/**
	 * Locks length bytes at position for owner, waiting up to timeout milliseconds while another
	 * owner or process holds them.
	 */
	public LockHandle lock(Object owner, long position, long length, boolean shared, int timeout)
			throws SQLException {
		long end = System.currentTimeMillis() + Math.max(timeout, 0);
		while (true) {
			synchronized (this) {
				if (!heldByOther(owner, position, length)) {
					try {
						FileLock l = raf.getChannel().tryLock(position, length, shared || !writable);
						if (l != null) {
							LockHandle h = new LockHandle(owner, this, l, position, length);
							locks.add(h);
							return h;
						}
					} catch (OverlappingFileLockException e) {
						// held by another handle of this JVM on the same file
					} catch (IOException e) {
						throw error("lock", e);
					}
				}
			}
			if (System.currentTimeMillis() >= end) {
				throw SqlErrors.create("Failed to lock " + file + " at " + position + " within " + timeout + " msecs.",
						0xB0000);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw SqlErrors.create("Interrupted while locking " + file, 0xB0000);
			}
		}
	}

	private boolean heldByOther(Object owner, long position, long length) {
		for (int i = 0; i < locks.size(); i++) {
			LockHandle h = locks.get(i);
			if (h.getOwner() != owner && h.position < position + length && position < h.position + h.length) {
				return true;
			}
		}
		return false;
	}

	/** Whether this file holds a lock on the range. */
	public synchronized boolean hasLock(long position, long length, boolean any) {
		for (int i = 0; i < locks.size(); i++) {
			LockHandle h = locks.get(i);
			if (h.position < position + length && position < h.position + h.length) {
				return true;
			}
		}
		return false;
	}

	synchronized void forget(LockHandle h) {
		locks.remove(h);
	}

	public synchronized void close() throws SQLException {
		try {
			raf.close();
		} catch (IOException e) {
			throw error("close", e);
		}
	}

	public String toString() {
		return file.toString();
	}
}
