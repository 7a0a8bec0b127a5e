/*
 * Reads, writes, resizes and region-locks a file through a NativeFileHandle opened on a
 * FileProxyClient, wrapping every IOException into an SQLException with wrapIOError. The handle is
 * replaced or nulled only inside synchronized(lock), and the region methods check it there for
 * null, so region calls after closeFile fail with a closed-file SQLException. setMode also holds
 * acquire() while it reopens the handle.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class LibraryFileAccess extends LockingFileAccess {
	private FileProxyClient library = null;
	private NativeFileHandle fileHandle = null;
	
	/**
	 * Modes 0 and 2 give "w", 1 and 3 give "rw", and anything else gives "r".
	 */
	private static String toModeString(int modeBits) {
		String mode = "r";
		switch (modeBits) { // Map an open mode to its mode string
		default:
			mode = "r";
			break;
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
	
	public LibraryFileAccess(FileProxyClient library, File file, int openMode, int cacheSize) throws SQLException {
		super(file, openMode, cacheSize);
		// The superclass is already built when the handle is opened; an open failure leaves as a
		// wrapped SQLException.
		try {
			this.library=library;
			fileHandle = new NativeFileHandle(library, file, openMode);
		} catch(IOException ex) {
			throw super.wrapIOError(ex);
		}
	}

	protected void closeFile()throws SQLException {
		try {
			synchronized (lock) {
				if(fileHandle!=null) {
					// The handle is nulled even if close throws, so a second closeFile skips it;
					// file and limiter are cleared on every path.
					try {
						fileHandle.close();
					} finally {
						fileHandle = null;
					}
				}
			}
		} catch(IOException ex) {
			throw super.wrapIOError(ex);
		} finally {
			file = null;
			limiter = null;
		}
	}

	public void setMode(int openMode)throws SQLException {
		if(mode==openMode) {
			return;
		}
		
		//Lock the file to make sure no body will change file pointer.
		acquire();
		
		// While acquire() is held the handle is closed and reopened with the new mode; mode
		// changes only after the reopen succeeds, and release() runs on every path.
		try {
			synchronized(lock) {
				fileHandle.close();
				fileHandle = null;
				fileHandle = new NativeFileHandle(library, file, openMode);
			}
			mode = openMode;
		} catch(IOException ex) {
			throw super.wrapIOError(ex);
		} finally {
			//Now we can release the lock that locks the file.
			release();
		}
	}

	public void seek(long pos)throws SQLException {
		try {
			fileHandle.seek(pos);
		} catch(IOException ex){
			throw super.wrapIOError(ex);
		}
	}
	public int read(byte[] to, int off, int len)throws SQLException {
		try {
			return fileHandle.read(to, off, len);
		} catch(IOException ex){
			throw super.wrapIOError(ex);
		}
	}

	public void write(byte[] value, int offset,int len) throws SQLException{
		try {
			fileHandle.write(value, offset, len);
		} catch (IOException ioe) {
			throw super.wrapIOError(ioe);
		}
	}

	protected void setLengthNative(long newLen) throws SQLException {
		try {
			fileHandle.setLength(newLen);
		} catch (IOException ioe) {
			throw super.wrapIOError(ioe);
		}
	}

	/**
	 * Gets the length of this file.
	 * @return Length of this file.
	 * @throws SQLException If failed to read the file length.
	 */
	protected long lengthNative() throws SQLException{
		try{
			return fileHandle.length();
		} catch (IOException ioe) {
			throw super.wrapIOError(ioe);
		}
	}

	public FileRegion createRegion(Object Owner, long start, long length,boolean shared, int timeout) throws SQLException {
		try {
			synchronized (lock) {
				if (fileHandle == null){
					throw SQLState.SQLException("Failed to access file "+ fileName+" for it has been closed.", 393216);
				}
			}
			// fileHandle is read again outside lock, so a close that lands in between surfaces as
			// a NullPointerException and is reported as the same closed-file error. lockWithRetry
			// polls every 5 ms until timeout runs out, using 1000 ms for a timeout of 0.
			try {
				if (!fileHandle.lockWithRetry(start, length, shared,timeout)){
					throw SQLState.SQLException("Failed to lock the data region["+ start	+ ","+ ( start + length)+ "] of " + fileName, 393216);
				}
				return new FileRegion(Owner,this, start,length,shared);
			}
			catch(NullPointerException ne){
				throw SQLState.SQLException("Failed to access file "+ fileName+" for it has been closed.", 393216);
			}
		} catch (IOException e) {
			throw super.wrapIOError(e);
		}
	}
	
	protected boolean unlockRange(long position, long length)throws SQLException {
		try {
			boolean r;
			synchronized (lock) {
				if(fileHandle==null){
					throw SQLState.SQLException("Failed to access file "+ fileName+" for it has been closed.", 393216);
				}
				r = fileHandle.unlock(position, length);
			}
			return r;
		}catch(IOException e){
			throw super.wrapIOError(e);
		}
	}

	public boolean lockRange(long position, long length, boolean shared) throws SQLException {
		try {
			synchronized (lock) {
				if(fileHandle==null){
					throw SQLState.SQLException("Failed to access file "+ fileName+" for it has been closed.", 393216);
				}
				// A probe only: a trial lock that succeeds is undone at once and false is
				// returned, while true means the region could not be locked.
				if (fileHandle.tryLock(position, length, shared)) {
					fileHandle.unlock(position, length);
					return false;
				} else {
					return true;
				}
			}
		}catch(IOException e){
			throw super.wrapIOError(e);
		}
	}
}
