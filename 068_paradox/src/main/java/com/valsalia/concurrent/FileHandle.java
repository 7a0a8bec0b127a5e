package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;
import java.util.ArrayList;

import com.valsalia.global.SQLState;

/**
 * An open table, index, memo or lock file. Access mode 6 opens it for reading only; other modes
 * read and write. Locks on ranges are taken from the operating system, so other processes see
 * them, and are tracked here so that this process's owners see each other's.
 */
public class FileHandle {
	/** Access mode of a file opened only for reading. */
	public static final int READ_ONLY = 6;

	private final DbFile dbFile;
	private RandomAccessFile raf;
	private int accessMode;
	private final ArrayList<RegionLock> locks = new ArrayList<RegionLock>();

	FileHandle(DbFile dbFile, int accessMode) throws SQLException {
		this.dbFile = dbFile;
		this.accessMode = accessMode;
		open();
	}

	private void open() throws SQLException {
		try {
			raf = new RandomAccessFile(dbFile.getFile(), accessMode == READ_ONLY ? "r" : "rw");
		} catch (IOException e) {
			throw SQLState.SQLException("Failed to open " + dbFile + ": " + e.getMessage(), 212992);
		}
	}

	private RandomAccessFile raf() throws SQLException {
		if (raf == null)
			throw SQLState.SQLException(dbFile + " has been closed.", 393216);
		return raf;
	}

	private SQLException failed(String what, IOException e) {
		return SQLState.SQLException("Failed to " + what + " " + dbFile + ": " + e.getMessage(), 393216);
	}

	/**
	 * Reopens a read-only file for writing when a writing mode is asked for; a file open for
	 * writing stays so. True when the file is open in a mode that serves.
	 */
	public synchronized boolean setAccessMode(int mode) throws SQLException {
		if (mode == accessMode || mode == READ_ONLY)
			return true;
		if (accessMode == READ_ONLY) {
			if (!locks.isEmpty())
				return false;
			close();
			accessMode = mode;
			open();
		} else {
			accessMode = mode;
		}
		return true;
	}

	/** Reads up to length bytes at position; gives the count read, 0 past the end. */
	public synchronized int readAt(long position, byte[] buffer, int offset, int length) throws SQLException {
		try {
			RandomAccessFile f = raf();
			f.seek(position);
			int n = 0;
			while (n < length) {
				int r = f.read(buffer, offset + n, length - n);
				if (r < 0)
					break;
				n += r;
			}
			return n;
		} catch (IOException e) {
			throw failed("read", e);
		}
	}

	public int read(long position, byte[] buffer) throws SQLException {
		return readAt(position, buffer, 0, buffer.length);
	}

	public int readByte(long position) throws SQLException {
		byte[] b = new byte[1];
		return readAt(position, b, 0, 1) == 1 ? b[0] & 0xff : -1;
	}

	public synchronized void writeAt(long position, byte[] buffer, int offset, int length) throws SQLException {
		try {
			RandomAccessFile f = raf();
			f.seek(position);
			f.write(buffer, offset, length);
		} catch (IOException e) {
			throw failed("write", e);
		}
	}

	public void write(long position, byte[] buffer) throws SQLException {
		writeAt(position, buffer, 0, buffer.length);
	}

	/** Writes first and then second, one after the other, at position. */
	public synchronized void writeParts(long position, byte[] first, byte[] second) throws SQLException {
		writeAt(position, first, 0, first.length);
		writeAt(position + first.length, second, 0, second.length);
	}

	public void writeByte(long position, int value) throws SQLException {
		writeAt(position, new byte[] { (byte) value }, 0, 1);
	}

	/** Copies the stream into the file from position on; gives the count copied. */
	public synchronized long write(long position, InputStream in) throws SQLException {
		try {
			RandomAccessFile f = raf();
			f.seek(position);
			byte[] buf = new byte[8192];
			long total = 0;
			for (int n; (n = in.read(buf)) > 0; total += n)
				f.write(buf, 0, n);
			return total;
		} catch (IOException e) {
			throw failed("write", e);
		}
	}

	public synchronized long length() throws SQLException {
		try {
			return raf().length();
		} catch (IOException e) {
			throw failed("read the length of", e);
		}
	}

	public long size() throws SQLException {
		return length();
	}

	public synchronized void setLength(long length) throws SQLException {
		try {
			raf().setLength(length);
		} catch (IOException e) {
			throw failed("resize", e);
		}
	}

	public void truncate(long length) throws SQLException {
		setLength(length);
	}

	/**
	 * Locks length bytes at position for owner, waiting up to timeout milliseconds. Another
	 * owner's lock on an overlapping range in this process counts as held, unless both are shared.
	 */
	public RegionLock lock(Object owner, long position, long length, boolean shared, int timeout) throws SQLException {
		long end = System.currentTimeMillis() + Math.max(timeout, 0);
		while (true) {
			synchronized (this) {
				if (!heldByOther(owner, position, length, shared)) {
					FileLock fl = null;
					try {
						fl = raf().getChannel().tryLock(position, length, shared || accessMode == READ_ONLY);
					} catch (OverlappingFileLockException e) {
						// held by this process under another owner's range; tracked below
					} catch (IOException e) {
						throw failed("lock", e);
					}
					if (fl != null || sameProcessRange(position, length)) {
						RegionLock lock = new RegionLock(this, owner, position, length, fl);
						locks.add(lock);
						return lock;
					}
				}
			}
			if (System.currentTimeMillis() >= end)
				throw SQLState.SQLException("Timeout: " + dbFile + " is locked at " + position + ".", 721152);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw SQLState.SQLException("Interrupted while locking " + dbFile, 721152);
			}
		}
	}

	/** Whether a lock on the range is held, by anyone when anyOwner, else by another owner. */
	public synchronized boolean isLocked(long position, long length, boolean anyOwner) throws SQLException {
		for (RegionLock l : locks) {
			if (overlaps(l, position, length))
				return true;
		}
		try {
			FileLock fl = raf().getChannel().tryLock(position, length, accessMode == READ_ONLY);
			if (fl == null)
				return true;
			fl.release();
			return false;
		} catch (OverlappingFileLockException e) {
			return true;
		} catch (IOException e) {
			throw failed("test a lock of", e);
		}
	}

	private static boolean overlaps(RegionLock l, long position, long length) {
		return l.position < position + length && position < l.position + l.length;
	}

	private boolean heldByOther(Object owner, long position, long length, boolean shared) {
		for (RegionLock l : locks) {
			if (overlaps(l, position, length) && (owner == null || l.owner != owner)
					&& !(shared && l.fileLock != null && l.fileLock.isShared()))
				return true;
		}
		return false;
	}

	private boolean sameProcessRange(long position, long length) {
		for (RegionLock l : locks) {
			if (overlaps(l, position, length))
				return true;
		}
		return false;
	}

	synchronized void unlock(RegionLock lock) {
		if (locks.remove(lock))
			lock.releaseFileLock();
	}

	public synchronized void close() throws SQLException {
		for (RegionLock l : locks)
			l.releaseFileLock();
		locks.clear();
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				throw failed("close", e);
			} finally {
				raf = null;
			}
		}
	}

	/** Closes the file; what is given back is its handle. */
	public void release() throws SQLException {
		close();
	}

	@Override
	public String toString() {
		return dbFile.toString();
	}
}
