/*
 * Implements LockedFile over a JNIFile and turns each IOException into an SQLException through
 * wrapIOException. Reads, writes, seeks and length calls go straight to the open file. close and
 * setMode drop or replace it under lockObj. Region locking maps onto the JNIFile's lock, tryLock
 * and unlock calls, and using a store whose file is closed raises an SQLException.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class NativeFileStore extends LockedFile{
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
	
	private JNIFile file3 = null;
	public NativeFileStore( File file, int modeNo, int lockTimeout) throws SQLException {
		super( file, modeNo, lockTimeout);
		try {
		    // The file is opened with the same mode number the superclass received.
		    file3 = new JNIFile(  file, modeNo );
		}catch( java.io.IOException e) {
		    throw wrapIOException(e);
		}
	}
	
	/**
	 * Nulls file3 even if its close throws, and clears file and semaphore in every case.
	 */
	protected void close() throws SQLException {
	    try {
		    synchronized(lockObj) {
		        if( file3!=null) {
	                try {
	                    file3.close();
	                }finally {
	                    file3 = null;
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
		// Reopens the file in the new mode between beginOperation and endOperation. mode changes
		// only after the reopen succeeds.
		if( mode == modeNo) return;
		beginOperation();
		try {
		    synchronized( lockObj) {
		        file3.close();
		        // file3 is null between the close and the reopen, so a failed open leaves no file
		        // set.
		        file3 = null;
		        file3 = new JNIFile( file, modeNo );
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
			file3.seek( offset);
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}

	/**
	 * read and write act at the position last set by seek.
	 */
	public int read(byte[] buffer, int off, int len) throws SQLException {
		try {
			return file3.read(buffer, off, len);
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}

	public void write(byte[] buffer, int off, int len) throws SQLException {
		try {
			file3.write(buffer, off, len);
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}

	protected void setLength(long len) throws SQLException {
		try {
			file3.setLength( len);
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}
	
	protected long length() throws SQLException {
		try {
			return file3.length();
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
				if( file3 == null ) {
					throw SQLState.SQLException("Failed to access file "
					    +fileName + " for it has been closed."
					    , 393216);
				}
			}
			try {
				// A false result becomes an SQLException naming the region [offset,
				// offset+length].
				if(!file3.lock(offset, length, shared, timeout)) {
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
				if( file3 == null ) {
					throw SQLState.SQLException("Failed to access file "
					    +fileName + " for it has been closed."
						, 393216);
				}
				// Answers with whatever file3.unlock reports for the range.
				return file3.unlock( offset, length);
			}
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}
	
	public boolean testLock( long offset, long length, boolean shared)
	throws SQLException {
		try {
			synchronized( lockObj) {
				if( file3 == null ) {
					throw SQLState.SQLException("Failed to access file "
					    +fileName+" for it has been closed."
						, 393216);
				}
				// Probes by taking the lock and releasing it at once. A successful tryLock returns
				// false, and a failed one returns true.
				if( file3.tryLock(offset, length, shared)) {
				    file3.unlock( offset, length);
					return false;
				}else return true;
			}
		}catch( IOException e) {
		    throw wrapIOException(e);
		}
	}
}
