/*
 * Implements LockedFile over a NativeFile reached through a ProxyConnection. IOExceptions become
 * SQLExceptions via wrapIOException, and close and setMode drop or replace the NativeFile under
 * lockObj. Region locking maps onto the NativeFile's lockWithTimeout, setLock and testLock calls.
 * Using a store whose NativeFile is closed raises an SQLException.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class WrappedFileStore extends LockedFile {
	private static String modeString( int modeNo) {
		switch( modeNo ) {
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
	
	private ProxyConnection backing = null;
	private NativeFile byteStore = null;
	public WrappedFileStore( ProxyConnection backing
	    , File file, int modeNo, int lockTimeout) throws SQLException {
		super( file, modeNo, lockTimeout);
		try {
			// backing is kept so setMode can reopen the file through the same connection.
			this.backing = backing;
			byteStore = new NativeFile( backing, file, modeNo );
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}
	
	/**
	 * Nulls byteStore even if its close throws, and clears file and semaphore in every case.
	 */
	protected void close() throws SQLException {
		try {
			synchronized(lockObj) {
				if( byteStore!=null) {
					try {
						byteStore.close();
					}finally {
						byteStore = null;
					}
				}
			}
		}catch( IOException e) {
		    throw wrapIOException(e);
		}finally {
		    file = null;
			semaphore = null;
		}
	}

	public void setMode(int modeNo) throws SQLException {
		// Reopens in the new mode between beginOperation and endOperation; mode changes only after
		// the reopen succeeds.
		if( mode == modeNo) return;
		beginOperation();
		try {
			synchronized( lockObj) {
				byteStore.close();
				// byteStore is null between the close and the reopen, so a failed open leaves no
				// NativeFile set.
				byteStore = null;
				byteStore = new NativeFile( backing, file, modeNo );
			}
			mode = modeNo;
		}catch( IOException e) {
		    throw wrapIOException(e);
		}finally {
			endOperation();
		}
	}
	
	public void seek( long offset) throws SQLException {
		try {
			byteStore.seek( offset);
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}

	/**
	 * read and write act at the position last set by seek.
	 */
	public int read(byte[] buffer, int off, int len) throws SQLException {
		try {
			return byteStore.read(buffer, off, len);
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}

	public void write(byte[] buffer, int off, int len) throws SQLException {
		try {
			byteStore.write(buffer, off, len);
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}

	protected void setLength(long len) throws SQLException {
		try {
			byteStore.setLength( len);
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}
	protected long length() throws SQLException {
		try {
			return byteStore.length();
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}

	public FileRegionLock lockRange(
	     Object keeper, long offset
	   , long length, boolean shared, int timeout) 
	throws SQLException {
		try {
			// The closed check holds lockObj but the lock call below does not, so a close in
			// between shows up as the NullPointerException caught there.
			synchronized( lockObj) {
				if( byteStore == null ) {
					throw SQLState.SQLException("Failed to access file "
					    +fileName + " for it has been closed."
						, 393216);
				}
			}
			try {
				// A false result from lockWithTimeout becomes an SQLException naming the region
				// [offset, offset+length].
				if(!byteStore.lockWithTimeout(offset, length, shared, timeout)) {
					throw SQLState.SQLException("Failed to lock the data region["
					    +offset+","+(offset+length)+"] of "+fileName
						, 393216);
				}
				// Returns a FileRegionLock that records the keeper, this store and the range.
				return new FileRegionLock( keeper, this, offset,
				    length, shared);
			}catch(NullPointerException e) {
				throw SQLState.SQLException("Failed to access file "
				    +fileName+" for it has been closed.", 393216);
			}
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}
	
	protected boolean isRangeFree( long offset, long length) throws SQLException {
	    try {
	        synchronized( lockObj) {
				if( byteStore == null ) {
					throw SQLState.SQLException("Failed to access file "
					    +fileName + " for it has been closed."
						, 393216);
				}
				// Answers with whatever byteStore.testLock reports for the range.
				return byteStore.testLock( offset, length);
			}
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}
	
	public boolean testLock( long offset, long length, boolean shared)
	throws SQLException {
		try {
			synchronized( lockObj) {
				if( byteStore == null ) {
					throw SQLState.SQLException("Failed to access file "
					    +fileName+" for it has been closed."
						, 393216);
				}
				// When setLock succeeds, byteStore.testLock is called on the range, its result is
				// ignored, and false is returned. A failed setLock returns true.
				if( byteStore.setLock( offset, length, shared)) {
					byteStore.testLock( offset, length );
					return false;
				}else return true;
			}
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}
}
