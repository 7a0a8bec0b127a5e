package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * File access through java.io.RandomAccessFile, its region locks taken on the file's channel. Open
 * modes 0 to 3 open the file for reading and writing, any other for reading. The closed state is
 * shown by raf being null.
 */
public class FileAccess extends LockingFileAccess {
	private RandomAccessFile raf = null;
	/** The locks this access holds, by "position:length". */
	private final Map locks = new HashMap();

	private static String toModeString(int mode) {
		return mode >= 0 && mode <= 3 ? "rw" : "r";
	}

	public FileAccess(File file, int openMode, int timeout) throws SQLException {
		super(file, openMode, timeout);
		try {
			raf = new RandomAccessFile(file, toModeString(openMode));
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		}
	}

	private RandomAccessFile open() throws SQLException {
		RandomAccessFile f = raf;
		if (f == null) {
			throw SQLState.SQLException("Failed to access file " + fileName + " for it has been closed.", 393216);
		}
		return f;
	}

	protected void closeFile() throws SQLException {
		try {
			synchronized (lock) {
				if (raf != null) {
					try {
						raf.close();
					} finally {
						raf = null;
						locks.clear();
					}
				}
			}
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		} finally {
			file = null;
			limiter = null;
		}
	}

	public void setMode(int openMode) throws SQLException {
		if (mode == openMode) {
			return;
		}
		if (toModeString(mode).equals(toModeString(openMode))) {
			mode = openMode;
			return;
		}
		acquire();
		try {
			synchronized (lock) {
				open().close();
				raf = null;
				locks.clear();
				raf = new RandomAccessFile(file, toModeString(openMode));
			}
			mode = openMode;
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		} finally {
			release();
		}
	}

	public void seek(long pos) throws SQLException {
		try {
			open().seek(pos);
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		}
	}

	public int read(byte[] to, int off, int len) throws SQLException {
		try {
			return open().read(to, off, len);
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		}
	}

	public void write(byte[] value, int offset, int len) throws SQLException {
		try {
			open().write(value, offset, len);
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		}
	}

	protected void setLengthNative(long newLen) throws SQLException {
		try {
			open().setLength(newLen);
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		}
	}

	protected long lengthNative() throws SQLException {
		try {
			return open().length();
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		}
	}

	/** Tries the lock once; false when another holder has the range. */
	private boolean tryLock(long position, long length, boolean shared) throws IOException, SQLException {
		String key = position + ":" + length;
		synchronized (lock) {
			if (locks.containsKey(key)) {
				return false;
			}
			FileLock fl;
			try {
				fl = open().getChannel().tryLock(position, length, shared || "r".equals(toModeString(mode)));
			} catch (OverlappingFileLockException e) {
				return false;
			} catch (NonWritableChannelException e) {
				fl = open().getChannel().tryLock(position, length, true);
			}
			if (fl == null) {
				return false;
			}
			locks.put(key, fl);
			return true;
		}
	}

	/**
	 * Polls every 5 ms until the range is locked or the timeout (1000 ms for 0) has passed; a
	 * negative timeout tries once.
	 */
	public FileRegion createRegion(Object owner, long start, long length, boolean shared, int timeout)
			throws SQLException {
		try {
			long span = timeout == 0 ? 1000 : timeout;
			while (!tryLock(start, length, shared)) {
				if (span <= 0) {
					throw SQLState.SQLException("Failed to lock the data region[" + start + "," + (start + length)
							+ "] of " + fileName, 393216);
				}
				span -= 5;
				try {
					Thread.sleep(5);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					throw SQLState.SQLException("Failed to lock the data region[" + start + "," + (start + length)
							+ "] of " + fileName, 393216);
				}
			}
			return new FileRegion(owner, this, start, length, shared);
		} catch (IOException e) {
			throw wrapIOError(e);
		}
	}

	protected boolean unlockRange(long position, long length) throws SQLException {
		try {
			synchronized (lock) {
				FileLock fl = (FileLock) locks.remove(position + ":" + length);
				if (fl == null) {
					return false;
				}
				if (fl.isValid()) {
					fl.release();
				}
				return true;
			}
		} catch (IOException e) {
			throw wrapIOError(e);
		}
	}

	/** A probe: true only when the range can't be locked now; a lock it gets is dropped at once. */
	public boolean lockRange(long position, long length, boolean shared) throws SQLException {
		try {
			if (tryLock(position, length, shared)) {
				unlockRange(position, length);
				return false;
			}
			return true;
		} catch (IOException e) {
			throw wrapIOError(e);
		}
	}
}
