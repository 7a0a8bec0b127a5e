package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A file accessed through a single file handle.
 **/
class LockableFile2 extends AbstractFileStorage {
	private static String toAccessMode(int mod) {
		switch (mod) {
			case 0:
			case 2:
				return "w";
			case 1:
			case 3:
				return "rw";
			default:
				return "r";
		}
	}

	private ArrayLocator file = null;
	private FileHandle handle = null;
	/**
	 * Constructor opens the named data file.
	 * @param file file to open, @param mod Open mode @param opt Options
	 */
	public LockableFile2(ArrayLocator file, int mod, int opt) throws SQLException {
		super(file.getPathLabel(), mod, opt);
		this.file = file;
		try {
			handle = new FileHandle(file, mod);
		} catch (IOException rex) {
			throw wrapIOException(rex);
		}
	}
	/** Close the file handle, used internal */
	protected void close() throws SQLException {
		try {
			synchronized (lock) {
				if (null != handle) try {
					handle.close();
				} finally {
					handle = null;
				}
			}
		} catch (IOException rex) {
			throw wrapIOException(rex);
		} finally {
			file = null;
			acquireSemaphore = null;
		}
	}
	/** change open-mode. */
	public void setMode(int mod) throws SQLException {
		if (mode == mod) return;
		acquireAccess();
		try {
			synchronized (lock) {
				handle.close();
				handle = null;
				handle = new FileHandle(file, mod);
			}
			mode = mod;
		} catch (IOException rex) {
			throw wrapIOException(rex);
		} finally {
			releaseAccess();
		}
	}
	/** Set current position to 'pos' */
    public void seek(long pos) throws SQLException {
		try {
			handle.seek(pos);
		} catch (IOException rex) {
			throw wrapIOException(rex);
		}
	}
	/** Read 'len' bytes from the opened file and put in 'buf' */
    public int read(byte[] buf, int off, int len) throws SQLException {
		try {
			return handle.read(buf, off, len);
		} catch (IOException rex) {
			throw wrapIOException(rex);
		}
	}
	/** Write 'len' bytes to the opened file's current pointor, 'buf[off]' start */
    public void write(byte[] buf, int off, int len) throws SQLException {
		try {
			handle.write(buf, off, len);
		} catch (IOException rex) {
			throw wrapIOException(rex);
		}
	}
	/** Change length of the opened file to 'len' bytes */
	protected void setLength(long newLength) throws SQLException {
		try {
			handle.setLength(newLength);
		} catch (IOException rex) {
			throw wrapIOException(rex);
		}
	}
	/** Length of the opened file */
    protected long length() throws SQLException {
		try {
			return handle.length();
		} catch (IOException rex) {
			throw wrapIOException(rex);
		}
	}
	/**
	 * Lock a region of this file, retrying for a while if it is busy.
	 * @param owner lock owner, @param from start of the region, @param len length of the region, @param shared shared lock
	 * @return Cookie to release lock @see #unlockRange(long,long)
	 */
	public LockHandle lockRange(Object owner, long from, long len, boolean shared, int retry) throws SQLException {
		try {
			synchronized (lock) {
				if (null == handle) throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
			}
			try {
				if (handle.lockWithTimeout(from, len, shared, retry)) return new LockedRegion(owner, this, from, len, shared);
				throw SQLState.SQLException("Failed to lock the data region[" + from + "," + (from + len) + "] of " + name, 721152);
			} catch (NullPointerException npe) {
				throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
			}
		} catch (IOException rex) {
			throw wrapIOException(rex);
		}
	}

	/**
	 * Release a lock on a region of the file.
	 * @param from start of the region, @param len length of the region
	 * @see #lockRange(Object,long,long,boolean,int)
	 */
	protected void unlockRange(long from, long len) throws SQLException {
		try {
			synchronized (lock) {
				if (null == handle) throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
				handle.unlock(from, len);
			}
		} catch (IOException rex) {
			throw wrapIOException(rex);
		}
	}

	/** Return false if the region can be locked right now, true otherwise */
	public boolean isRangeFree(long from, long len, boolean shared) throws SQLException {
		try {
			synchronized (lock) {
				if (null == handle) throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
				if (handle.tryLock(from, len, shared)) {
					handle.unlock(from, len);
					return false;
				}
			}
			return true;
		} catch (IOException rex) {
			throw wrapIOException(rex);
		}
	}
}
