/*
 * Reads, writes, resizes and region-locks a file through a JNIFile, turning each IOException into
 * an SQLException via wrapIOError. nativeFile is reopened or nulled only under synchronized(lock);
 * createRegion, unlockRange and lockRange test it for null under that lock and throw a closed-file
 * SQLException. setMode pairs acquire() and release() around the reopen so no one moves the file
 * pointer meanwhile.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class NativeRandomAccessFile extends LockingFileAccess {
	private JNIFile nativeFile = null;
	
	/**
	 * 0 and 2 map to "w", 1 and 3 to "rw"; having no default branch, every other value keeps the
	 * starting "r".
	 */
	private static String toModeString(int modeBits) {
		String mode = "r";
		switch (modeBits) { // Map an open mode to its mode string
		case 0:
			mode = "w";
			break;
		case 2:
			mode = "w";
			break;
		case 1:
			mode = "rw";
			break;
		case 3:
			mode = "rw";
			break;
		}
		return mode;
	}
	
	public NativeRandomAccessFile(File file, int openMode, int cacheSize) throws SQLException {
		super(file, openMode, cacheSize);
		// Opening happens after the superclass constructor; an IOException from JNIFile is
		// rethrown wrapped.
		try {
			nativeFile = new JNIFile(file, openMode);
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		}
	}

	protected void closeFile()throws SQLException {
		try {
			synchronized (lock) {
				if (nativeFile != null) {
					// nativeFile is set to null whether or not close throws, and file and limiter
					// are cleared even when the close error propagates.
					try {
						nativeFile.close();
					} finally {
						nativeFile = null;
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

	public void setMode(int openMode)throws SQLException {
		// An unchanged mode returns before taking the file lock.
		if (mode == openMode) {
			return;
		}

		// Lock the file to make sure no body will change file pointer.
		acquire();

		try {
			synchronized (lock) {
				nativeFile.close();
				nativeFile = null;
				nativeFile = new JNIFile(file, openMode);
			}
			// Assigned only after the new JNIFile opened; if opening throws, mode keeps its old
			// value while nativeFile stays null.
			mode = openMode;
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		} finally {
			// Now we can release the lock that locks the file.
			release();
		}
	}

	public void seek(long pos)throws SQLException {
		try {
			nativeFile.seek(pos);
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		}
	}
	public int read(byte[] to, int off, int len)throws SQLException {
		try {
			return nativeFile.read(to, off, len);
		} catch (IOException ex) {
			throw super.wrapIOError(ex);
		}
	}

	public void write(byte[] value, int offset,int len) throws SQLException{
		try {
			nativeFile.write(value, offset, len);
		} catch (IOException ioe) {
			throw super.wrapIOError(ioe);
		}
	}

	protected void setLengthNative(long newLen) throws SQLException {
		try {
			nativeFile.setLength(newLen);
		} catch (IOException ioe) {
			throw super.wrapIOError(ioe);
		}
	}

	/**
	 * Gets the length of this file.
	 * 
	 * @return Length of this file.
	 * @throws SQLException If failed to read the file length.
	 */
	protected long lengthNative() throws SQLException {
		try {
			return nativeFile.length();
		} catch (IOException ioe) {
			throw super.wrapIOError(ioe);
		}
	}

	public FileRegion createRegion(Object Owner, long start, long length,
			boolean shared, int timeout) throws SQLException {
		try {
			synchronized (lock) {
				if (nativeFile == null) {
					throw SQLState.SQLException(
							"Failed to access file "
									+ fileName
									+ " for it has been closed.", 393216);
				}
			}
			
			// This use of nativeFile is outside the lock taken above, so a concurrent close shows
			// up as a NullPointerException, mapped to the closed-file error; a false from lock
			// becomes a lock-failure SQLException.
			try {
				if (!nativeFile.lock(start, length, shared,
						timeout)) {
					throw SQLState.SQLException(
							"Failed to lock the data region["
									+ start
									+ ","
									+ (start + length)
									+ "] of " + fileName, 393216);
				}
				return new FileRegion(Owner, this, start, length, shared);
			} catch(NullPointerException e) {
				throw SQLState.SQLException(
						"Failed to access file "
								+ fileName
								+ " for it has been closed.", 393216);
			}
		} catch (IOException e) {
			throw wrapIOError(e);
		}
	}

	protected boolean unlockRange(long position, long length)throws SQLException {
		try {
			boolean r;
			synchronized (lock) {
				if (nativeFile == null) {
					throw SQLState.SQLException(
							"Failed to access file "
									+ fileName
									+ " for it has been closed.", 393216);
				}
				r = nativeFile.unlock(position, length);
			}
			return r;
		} catch (IOException e) {
			throw wrapIOError(e);
		}
	}

	public boolean lockRange(long position, long length,boolean shared) throws SQLException {
		try {
			synchronized (lock) {
				if (nativeFile == null) {
					throw SQLState.SQLException(
							"Failed to access file "
									+ fileName
									+ " for it has been closed.", 393216);
				}
				// Returns whether the region is held elsewhere: a successful trial lock is
				// released straight away and yields false.
				if (nativeFile.tryLock(
							position, length, shared)) {
					nativeFile.unlock(position, length);
					return false;
				} else {
					return true;
				}
			}
		} catch (IOException e) {
			throw wrapIOError(e);
		}
	}
}
