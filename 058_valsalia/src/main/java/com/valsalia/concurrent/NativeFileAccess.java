/*
 * Implements RandomAccessStore over a JNIFile opened in an integer mode taken from the ShareLock
 * constants. Each public operation calls ensureOpen, which acquires the lockSlot semaphore and
 * fails once the store is closed. It then makes its raw seek, read, write or lock calls and ends
 * with releaseLock. Any IOException goes through toSqlException, which also closes the native file
 * and clears the fields, so every later call fails in ensureOpen. changeMode and setMode reopen
 * the native file when a different access mode is needed.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class NativeFileAccess extends RandomAccessStore {
	/**
	 * Set to null on close; ensureOpen reads it to tell whether the store is still open.
	 */
	private CountingSemaphore lockSlot = null;
	private File file = null;
	private String fileName = null;
	/**
	 * The constructor overwrites this; setMode compares against it to skip reopening.
	 */
	private int mode = ShareLock.MODE_APPEND;
	private JNIFile jniFile = null;

	public NativeFileAccess(File file, int mode) throws SQLException {
		this(file, mode, 0);
	}

	public NativeFileAccess(File file, int mode, int lockTimeout) throws SQLException {
		try {
			this.file = file;
			this.fileName = file.getName();
			this.mode = mode;
			jniFile = new JNIFile(file,mode);
			// If the native open throws, toSqlException finds jniFile and lockSlot still null and
			// only clears fields.
			lockSlot = new CountingSemaphore(1, lockTimeout);
		} catch (IOException e) {
			throw toSqlException(e);
		}
	}
	protected void ensureOpen() throws SQLException {
		// The field is copied to a local because close may null it while this thread waits.
		CountingSemaphore slot = lockSlot;
		if (slot == null) {
			throw new SQLException("Failed to access file " + fileName + " for it has been closed.", 
					"System errors", 393216);
		}
		try {
			slot.acquire();
		} catch (InterruptedException e) {
			throw new SQLException(e.getMessage(), "Timeout expired", 
					721152);
		}
		// releaseResources nulls lockSlot before releasing the slot. A thread woken by that
		// release sees null here and releases again, so the next waiter reaches the same check.
		if (lockSlot == null) {
			slot.release();
			throw new SQLException("Failed to access file " + fileName + " for it has been closed.", 
					"System errors", 393216);
		}
	}

	public void setMode(int mode) throws SQLException{
		// An unchanged mode returns before the slot is acquired.
		if (this.mode == mode){
			return;
		}
		ensureOpen();
		try {
		    jniFile.close();
			jniFile = null;
			jniFile = new JNIFile(file,mode);
			// The mode field changes only after the new native file has opened; if the open fails,
			// toSqlException has already closed the store.
			this.mode = mode;
		}
		catch (IOException e) {
			throw toSqlException(e);
		}
		releaseLock();
	}
	
	public void close() throws SQLException {
		ensureOpen();
    	try {
	    	    // releaseResources nulls lockSlot and releases the slot acquired above, so the
	    	    // releaseLock that follows finds null and does nothing; the slot is released
	    	    // exactly once.
	    	    releaseResources();
	    	}
	    	finally {
	    	    releaseLock();
	    	}
    }
    private void releaseResources() throws SQLException {
        try {
            if(jniFile!=null){
                jniFile.close();
            }
		}
		catch (IOException e) {
			throw toSqlException(e);
		}
		finally {
		    jniFile = null;
			file = null;
			// lockSlot is cleared before the slot is released, so any waiter woken by that release
			// sees the store as closed.
			CountingSemaphore slot = lockSlot;
			lockSlot = null;
			if (slot != null) {
				slot.release();
			}
		}
    }
    protected void finalize() throws SQLException {
    	releaseResources();
	}
	public void flush() throws SQLException {
	}
	private static String toOpenMode(int mode) {
		switch (mode) {
		case ShareLock.MODE_NONE:
		case ShareLock.MODE_WRITE:
			return "w";
		case ShareLock.MODE_READ:
		case ShareLock.MODE_UPDATE:
			return "rw";
		default:
			return "r";
		}
	}

	// Returns true when the range could not be locked at the moment.
	public boolean lockRange(long offset, long length, boolean exclusive, int timeout) throws SQLException {
		ensureOpen();
		try {
		    boolean ok = jniFile.lock(offset, length, exclusive, timeout);
		    if (ok) {
		        // A successful lock is undone at once, so the call only probes and holds nothing
		        // afterwards.
		        jniFile.unlock(offset, length);
		    }
		    return !ok;
		}
		catch (IOException e) {
			throw toSqlException(e);
		}
		finally {
			releaseLock();
		}
	}
	private long fileLength() throws SQLException {
		try {
		    return jniFile.length();
		}
		catch (IOException e) {
			throw toSqlException(e);
		}
	}
	public LockRegion lockRegion(long offset, long length, boolean exclusive, int timeout) throws SQLException {
		ensureOpen();
		try {
		    boolean ok = jniFile.lock(offset, length, exclusive, timeout);
		    if (ok) {
			return new LockRegion(this, offset, length, exclusive);
		    } else {
			// A refused lock throws, and the message shows the range as [offset, offset + length];
			// offset 100 with length 50 prints [100,150].
			throw new SQLException("Failed to lock the data region[" +
					       offset + "," +
					       (offset + length) + "] of " + fileName);
		    }
		}
		catch (IOException e) {
			throw toSqlException(e);
		}
		finally {
			releaseLock();
		}
	}
	public int readRange(long position, byte[] b, int off, int len) throws SQLException {
		ensureOpen();
		// The seek and read sit inside one ensureOpen/releaseLock bracket, as do the multi-value
		// writes below, so the raw calls use the position that seekTo set.
		seekTo(position);
		int n = readRaw(b, off, len);
		releaseLock();
		return n;
	}
	public void writeParts(long position, byte[] start, byte[] end) throws SQLException {
		ensureOpen();
		seekTo(position);
		readRaw(start, 0, start.length);
		readRaw(end, 0, end.length);
		releaseLock();
	}
	/**
	 * The raw helpers do not call ensureOpen; callers must already hold the slot.
	 */
	protected int readRaw(byte[] b, int off, int len) throws SQLException {
		try {
			return jniFile.read(b, off, len);
		}
		catch (IOException e) {
			throw toSqlException(e);
		}
	}
	public final byte readByteAt(long position) throws SQLException {
		ensureOpen();
		seekTo(position);
		try {
			return readByte();
		}
		finally {
			releaseLock();
		}
	}
  protected void releaseLock(){
    // After close, lockSlot is null and releasing does nothing.
    if(lockSlot!=null){
        lockSlot.release();
    }
  }
/**
 * Building the exception also tears the store down; a failure during teardown is chained behind it
 * with setNextException.
 */
private SQLException toSqlException(IOException e) {
		SQLException err = new SQLException(e.toString(), "System errors",
			393216);
    	try {
	    	    releaseResources();
	    	}
	    	catch (SQLException ex) {
	    	    err.setNextException(ex);
	    	}
		return err;
	}
	protected void seekTo(long position) throws SQLException {
		try {
           jniFile.seek(position);
		}
		catch (IOException e) {
			throw toSqlException(e);
		}
	}
    private void setFileLength(long newSize) throws SQLException {
        try {
           jniFile.setLength(newSize);
        }
        catch (IOException e) {
            throw toSqlException(e);
        }
    }
	public long getLength() throws SQLException {
		 ensureOpen();
	        try {
	            return fileLength();
	        }
	        finally {
	            releaseLock();
	        }
	    }
	    public void setLength(long newSize) throws SQLException {
	        ensureOpen();
	        setFileLength(newSize);
	        releaseLock();
	    }
	    public LockRegion tryLockRegion(long offset,
        	                            long length,
        	                            boolean exclusive) throws SQLException {
    	ensureOpen();
    	try {
    	    LockRegion lr = null;
    	    // A range that cannot be taken now yields null instead of an exception.
    	    boolean ok = jniFile.tryLock(offset, length, exclusive);
			if (ok) {
    		    	lr = new LockRegion(this, offset, length, exclusive);
    		}
    		return lr;
    	}
    	catch (IOException e) {
    		throw toSqlException(e);
    	}
    	finally {
    		releaseLock();
    	}
   }
    protected boolean unlockRegion(long offset, long length) throws SQLException {
	ensureOpen();
	try {
	    return jniFile.unlock(offset, length);
	}
	catch (IOException e) {
	    throw toSqlException(e);
	}
	finally {
	    releaseLock();
	}
    }
	// Reopens the file when the requested mode needs other access; returns whether it was reopened.
	public boolean changeMode(int mode) throws SQLException {
		if (this.mode == mode) {
			return false;
		}
		// From NONE or WRITE: targets NONE through UPDATE need no reopen, SEEK and APPEND reopen
		// as UPDATE, and others reopen in the requested mode. From READ or UPDATE, nothing is
		// reopened. From any other mode: targets NONE through UPDATE reopen as UPDATE, and SEEK or
		// APPEND stay as they are. Every inner branch returns, so the outer cases never fall
		// through. For example, current APPEND with requested READ calls setMode(UPDATE) and
		// returns true.
		switch (this.mode) {
		case ShareLock.MODE_NONE:
		case ShareLock.MODE_WRITE:
			switch (mode) {
			case ShareLock.MODE_NONE:
			case ShareLock.MODE_READ:
			case ShareLock.MODE_WRITE:
			case ShareLock.MODE_UPDATE:{
				return false;
			}
			case ShareLock.MODE_SEEK:
			case ShareLock.MODE_APPEND:{
				mode = ShareLock.MODE_UPDATE;
				setMode(mode);
				return true;
			}
			default:{
				setMode(mode);
				return true;
			}
			}
		case ShareLock.MODE_READ:
		case ShareLock.MODE_UPDATE:
			return false;
		default: {
			switch (mode) {
			case ShareLock.MODE_NONE:
			case ShareLock.MODE_READ:
			case ShareLock.MODE_WRITE:
			case ShareLock.MODE_UPDATE:
				mode = ShareLock.MODE_UPDATE;
                		setMode(mode);
                		return true;
			case ShareLock.MODE_SEEK:
			case ShareLock.MODE_APPEND:
				return false;
			default:
				setMode(mode);
				return true;
			}
		}
		}
	}
    public void writeIntAt(long position, int k) throws SQLException {
        ensureOpen();
        seekTo(position);
        writeIntRaw(k);
        releaseLock();
    }
    public void writeInts(long position, int k1, int k2, int k3) throws SQLException {
        ensureOpen();
        seekTo(position);
        writeIntRaw(k1);
        writeIntRaw(k2);
        writeIntRaw(k3);
        releaseLock();
    }
    public void writeIntsAndBytes(long position, int k1, int k2, byte[] b2) throws SQLException {
        ensureOpen();
        seekTo(position);
        writeIntRaw(k1);
        writeIntRaw(k2);
        writeRaw(b2, 0, b2.length);
        releaseLock();
    }
    public void writeBytesAndByte(long position, byte[] b1, byte b) throws SQLException {
        ensureOpen();
        seekTo(position);
        writeRaw(b1, 0, b1.length);
        writeSingleByte(b);
        releaseLock();
    }
    public void writeBuffers(long position, byte[] start, byte[] end) throws SQLException {
        ensureOpen();
        seekTo(position);
        writeRaw(start, 0, start.length);
        writeRaw(end, 0, end.length);
        releaseLock();
    }
    public void writeRange(long position, byte[] b, int off, int len) throws SQLException {
        ensureOpen();
        seekTo(position);
        writeRaw(b, off, len);
        releaseLock();
    }
    protected void writeRaw(byte[] b, int off, int len) throws SQLException {
        try {
            jniFile.write(b, off, len);
        }
        catch (IOException e) {
            throw toSqlException(e);
        }
    }
    public final void writeByte(long position, int b) throws SQLException {
        ensureOpen();
        seekTo(position);
        writeSingleByte(b);
        releaseLock();
    }

}
