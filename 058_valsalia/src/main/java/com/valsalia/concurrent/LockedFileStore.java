/*
 * Serialises access to a buffered random file through a one-permit CountingSemaphore: each public
 * operation takes the permit, seeks, reads or writes, then returns it. Any IOException becomes an
 * SQLException and closes the store, after which acquire fails for every caller. Region locks are
 * kept in a LockManager keyed only by start offset, and waits on them run after the permit is
 * released.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class LockedFileStore extends RandomAccessStore {
	
	private CountingSemaphore semaphore = null;
	private File file = null;
	private String fileName = null;
	private int mode = 6;
	private BufferedRandomFile accessor = null;
	private LockManager lockManager = null;
	
	public LockedFileStore(File file, int mode, int timeout, int bufferSize)
		throws SQLException
	{
		try
		{
			this.file = file;
			this.mode = mode;
			this.fileName = file.getName();
			this.accessor = new BufferedRandomFile(file, accessModeFor(mode), bufferSize);
			// One permit makes the semaphore a mutex. A positive timeout makes acquire give up,
			// and that is reported as a timeout.
			this.semaphore = new CountingSemaphore(1, timeout);
			this.lockManager = new LockManager();			
		}catch(IOException ex)
		{
			throw toSqlException(ex);	
		}
	}
	
	protected void acquire() throws SQLException
	{
		// closeResources nulls the semaphore, so every call after close fails here, and so does a
		// call that was waiting for the permit when the store closed.
		CountingSemaphore held = semaphore;
		if (held == null)
		   throw new SQLException("Failed to access file " + fileName + " for it has been closed.", "System errors", 393216);
		try
		{
			held.acquire();
		}
		catch (InterruptedException ex)
		{
			// Both interruption and the semaphore's timeout arrive here as InterruptedException.
			throw new SQLException(ex.getMessage(), "Timeout expired", 721152);
		}		
		if (semaphore == null)
		{
			// A caller that got the permit only because closeResources released it passes the
			// permit on before failing, so the next waiter is woken too.
			held.release();
			throw new SQLException("Failed to access file " + fileName + " for it has been closed.", "System errors", 393216);
		}
	}
	
	public void setMode(int mode) throws SQLException
	{
		if (this.mode == mode)
			return;
		acquire();
		try
		{	
			// The old accessor's buffer size is carried over to the reopened one.
			int bufferSize = accessor.getBufferSize();
			accessor.close();
			accessor = null;
			accessor = new BufferedRandomFile(file, accessModeFor(mode), bufferSize);
			this.mode = mode;
		}catch(IOException ex)
		{
			throw toSqlException(ex);	
		}
		releaseSemaphore();
	}
	
	public void close() throws SQLException
	{
		acquire();
		// closeResources nulls the semaphore and returns its permit.
		closeResources();
	}
	
	private void closeResources() throws SQLException
	{
		// The semaphore is captured first because the finally nulls the field before releasing.
		CountingSemaphore held = semaphore;
		try
		{
			if (accessor != null)
				accessor.close();
		}catch(IOException ex)
		{			
			throw toSqlException(ex);	
		}finally
		{
			accessor = null;
			file = null;
			semaphore = null;
			lockManager = null;
			// Threads waiting for the permit get it and fail in acquire as closed.
			if (held != null)
				held.release();
		}
	}
	
	protected void finalize() throws SQLException
	{
		closeResources();
	}
	
	public void flush() throws SQLException
	{
		acquire();
		try
		{
			accessor.flush();
		}catch(IOException ex)
		{			
			throw toSqlException(ex);	
		}finally
		{
			releaseSemaphore();
		}
	}
	
	// modes 0 to 3 open the file for writing, all others read only
	private static String accessModeFor(int mode)
	{
		switch (mode)
		{
			case 0:
			case 1:
			case 2:
			case 3:
				return "rw";
			default:
				return "r";
		}
	}
	
	public boolean lockRange(long start, long length, boolean shared, int timeoutInMilliSecs) throws SQLException
	{
		acquire();
		// The manager is read while the permit is held, since closeResources nulls the field.
		LockManager manager = lockManager;
		// The semaphore is not held while this polls, so the holder of the region can unlock it.
		releaseSemaphore();
		// Waits only until no lock is held at start and takes no lock itself. It returns true if
		// the wait timed out.
		return manager.awaitUnlocked(start, timeoutInMilliSecs);
	}
	
	protected long queryLength() throws SQLException
	{
		try
		{
			// Runs with the permit held, called from getLength.
			return accessor.length();
		}catch(IOException ex)
		{			
			throw toSqlException(ex);	
		}
		
	}
	
	public LockRegion lockRegion(long start, long length, boolean shared, int timeoutInMilliSecs) throws SQLException
	{
		LockRegion region;

		acquire();
		LockManager manager = lockManager;
		// The semaphore is not held while this polls, so the holder of the region can unlock it.
		releaseSemaphore();
		// start is autoboxed as the key, so regions are matched by start offset alone. length and
		// shared only go to the LockRegion.
		if (!manager.acquireLock(start, timeoutInMilliSecs))
		    throw new SQLException("Failed to lock the data region[" + start + ","+ (start + length) + "] of " + fileName);
		region = new LockRegion(this, start, length, shared);
		
		return region;
	}
	
	public int readRange(long start, byte[] b, int off, int headLength) throws SQLException
	{
		int result;

		acquire();
		// A failing seek closes the store through toSqlException, which also returns the permit.
		seekTo(start);
		try
		{
			result = readRaw(b, off, headLength);
		}finally
		{
			releaseSemaphore();	
		}
		
		return result;
	}

	public void writeParts(long start, byte[] b1, byte[] b2) throws SQLException
	{
		acquire();
		
		seekTo(start);
		readRaw(b1, 0, b1.length);
		readRaw(b2, 0, b2.length);
		
		releaseSemaphore();
	}
	
	protected int readRaw(byte[] b, int off, int len) throws SQLException
	{
		try
		{
			return accessor.read(b, off, len);
		}catch(IOException ex)
		{			
			throw toSqlException(ex);	
		}
	}

	public final byte readByteAt(long start) throws SQLException
	{
		byte result;
		
		acquire();
		seekTo(start);
		try
		{
			result = readByte();
		}finally{
			releaseSemaphore();
		}
		
		return result;		
	}
	
	protected void releaseSemaphore()
	{
		// After close the field is null and this does nothing; the closing path has already
		// returned the permit.
		if (semaphore != null)
	    	semaphore.release();
	}
		
	private SQLException toSqlException(IOException ex)
	{
		// Closing here means one I/O failure ends the store. A failure while closing is chained
		// onto the returned exception.
		SQLException ex2 = new SQLException(ex.toString(), "System errors", 393216);
		try
		{
			closeResources();
		}catch(SQLException ex3)
		{
			ex2.setNextException(ex3);
		}
		return ex2;	
	}
	
	protected void seekTo(long pos) throws SQLException
	{
		try
		{
			accessor.seek(pos);
		}catch(IOException ex)
		{			
			throw toSqlException(ex);	
		}		
	}
	
	public void writeIntAt(long start, int v) throws SQLException
	{
		acquire();
		seekTo(start);
		writeIntRaw(v);
		releaseSemaphore();
	}

	public void writeInts(long start, int a, int b, int c) throws SQLException
	{
		acquire();

		seekTo(start);

		// The three ints go out as 12 consecutive bytes from start, four per int.
		writeIntRaw(a);
		writeIntRaw(b);
		writeIntRaw(c);

		releaseSemaphore();
	}
	
	public void writeIntsAndBytes(long start, int a, int b, byte[] bytes) throws SQLException
	{
		acquire();

		seekTo(start);

		writeIntRaw(a);
		writeIntRaw(b);
		writeRaw(bytes, 0, bytes.length);
		
		releaseSemaphore();
	}

	public void writeBytesAndByte(long start, byte[] bytes, byte b) throws SQLException
	{
		acquire();

		seekTo(start);
		
		writeRaw(bytes, 0, bytes.length);
		// The single byte lands directly after the array, at start + bytes.length.
		writeSingleByte(b);
		
		releaseSemaphore();
	}

	public void writeRange(long start, byte[] b, int off, int headLength) throws SQLException
	{
		acquire();
		seekTo(start);
		writeRaw(b, off, headLength);
		releaseSemaphore();
	}
		
	public void writeBuffers(long start, byte[] buffer1, byte[] buffer2) throws SQLException
	{
		acquire();

		seekTo(start);

		writeRaw(buffer1, 0, buffer1.length);		
		writeRaw(buffer2, 0, buffer2.length);

		releaseSemaphore();
	}
	
	protected void writeRaw(byte[] buffer, int off, int len) throws SQLException
	{
		try
		{
			accessor.write(buffer, off, len);
		}catch(IOException ex)
		{			
			throw toSqlException(ex);	
		}
	}
	
	public final void writeByte(long start, int b) throws SQLException
	{
		acquire();
		seekTo(start);
		writeSingleByte(b);
		releaseSemaphore();
	}
	
	public void setWaitTime(int waitTimeInMilliSecs)
	{
		accessor.setBufferSize(waitTimeInMilliSecs);
	}

	private void setLengthRaw(long length) throws SQLException
	{
		try
		{
			accessor.setLength(length);
		}catch(IOException ex)
		{			
			throw toSqlException(ex);	
		}
	}
		
	public long getLength() throws SQLException
	{
		long len;
		acquire();
		try
		{
			len = queryLength();
		}finally
		{
			releaseSemaphore();	
		}
		return len;
	}
	
	public void setLength(long length) throws SQLException
	{
		acquire();
		setLengthRaw(length);
		releaseSemaphore();
	}
	
	public LockRegion tryLockRegion(long start, long length, boolean shared) throws SQLException
	{
		LockRegion region = null;

		acquire();
		try
		{
			// Unlike lockRegion, this attempt is made while the permit is held and never waits. A
			// null result means start is already locked.
			if (lockManager.tryLockKey(start))
			{
				region = new LockRegion(this, start, length, shared);
			}
		}finally
		{
			releaseSemaphore();	
		}		
		return region;
	}
	
	protected boolean unlockRegion(long start, long length) throws SQLException
	{
		boolean success;
		acquire();
		try
		{
			// Only start is matched; length is not checked.
			success = lockManager.unlockKey(start);
		}finally
		{
			releaseSemaphore();	
		}
		return success;   	
    }
	
	public boolean changeMode(int targetMode) throws SQLException
	{
		if (mode == targetMode)
			return false;
		
		// Returns whether the mode was changed. From 0 or 2, a target of 0 to 3 is refused, 5 or 6
		// switches to 3 (2 to 6 ends in mode 3 with true), and other targets are used as given.
		// From 1 or 3 nothing changes. From any other mode, 0 to 3 switches to 3, 5 or 6 is
		// refused, and other targets are used as given.
		switch(mode)
		{
			case 0:
			case 2:
			{
				switch (targetMode)
				{
					case 0:
					case 1:
					case 2:
					case 3:
						return false;
					case 5:
					case 6:
						targetMode = 3;
				}
				setMode(targetMode);
				return true;
			}
			case 1:
			case 3:
				return false;
			default:
			{
				switch (targetMode)
				{
					case 0:
					case 1:
					case 2:
					case 3:
						targetMode = 3;
					 	setMode(targetMode);
					 	return true;
					case 5:
					case 6:
						return false;
				}
				setMode(targetMode);
				return true;
			}
		}
	}
}
