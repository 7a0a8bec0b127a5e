/*
 * Wraps a BufferedRandomFile so callers can read, write, truncate and size a file while a
 * single-permit Semaphore serializes access. Positioned methods take the permit, seek the shared
 * position, do the transfer and release it, so a seek and a transfer from different threads do not
 * interleave. Any IOException closes every resource through wrapError, and ensureOpenAndAcquire
 * then rejects further calls. Region locks are kept in a LockManager keyed by start position, and
 * hasRecord and allocate reopen the file when an operation needs a different access mode.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;
import com.valsalia.util.ByteBuilder;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Buffered file access guarded by a semaphore.
 *
 */

public class ConcurrentFile extends FileAccess
{
	private Semaphore semaphore = null;
	private File _file = null;
	private String fileName = null;
	/**
	 * Mode 6 falls into the read-only branch of accessModeFor until the constructor stores the
	 * given mode.
	 */
	private int mode = 6;
	private BufferedRandomFile buffer = null;
	private LockManager regions = null;

	/**
	 * Modes 0 to 3 open the file read-write; every other mode, such as 5 or 6, opens it read-only.
	 */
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

	@Override
	public void onSizeHint(int size)
	{
		buffer.resizeBuffer(size);
	}

	@Override
	public void close() throws SQLException
	{
		try 
		{
			buffer.flush();
		} 
		catch (IOException ioe) 
		{
			throw wrapError(ioe);
		}
	}

	protected int readInto(ByteBuilder src) throws SQLException
	{
		try 
		{
			return buffer.readLine(src); 
		} catch (IOException ioe) 
		{
			throw wrapError(ioe);
		}
	}

	public ConcurrentFile(File file, int intialMode, 
		int timeout, int bufferSize) throws SQLException
	{
		try
		{
			this._file = file;
			this.mode = intialMode;
			this.fileName = file.getName();
			buffer = new BufferedRandomFile(file, accessModeFor(mode), bufferSize);
			semaphore = new Semaphore(1, timeout);
			regions = new LockManager();
		} 
		catch (IOException ioe) 
		{
			throw wrapError(ioe);
		}
	}

	/**
	 * Acquire semaphore to access file. 
	 * @exception SQLException if the file is closed or the wait is interrupted
	 */
	protected void ensureOpenAndAcquire() throws SQLException
	{
		// Reading the field once into s keeps a reference even if closeResources clears the field
		// while this thread waits.
		Semaphore s = semaphore;
		if (s == null) throw SQLState.SQLException(
			"Failed to access file "+fileName+" for it has been closed.",
			393216);

		try {
			s.acquire();
		} catch (InterruptedException ie) {
			throw SQLState.SQLException(
				ie.getMessage(),
				721152);
		}
		// Checked again after the wait: closeResources releases the permit as it clears the field,
		// so a woken caller must notice the close and pass the permit on.
		if (semaphore == null) {
			s.release();
			throw SQLState.SQLException(
				"Failed to access file "+fileName+" for it has been closed.",
				393216);
		}
	}
	
	protected void release()
	{
		if (semaphore != null)
			semaphore.release();
	}

	/**
	 * The permit is held only while the field is read, so a caller waiting on a region lock does
	 * not block other file access.
	 */
	private LockManager openRegions() throws SQLException
	{
		ensureOpenAndAcquire();
		LockManager locks = regions;
		release();
		return locks;
	}
	
	/**
	 * Every I/O failure closes the file; a failure while closing is chained onto the returned
	 * exception.
	 */
	private SQLException wrapError(IOException ioe)
	{
		SQLException se = SQLState.SQLException(ioe.toString(), 
			393216);
		try {
			closeResources();
		} catch (SQLException e) {
			se.setNextException(e);
		}
		return se;
	}

	private void closeResources() throws SQLException
	{
		try 
		{
			if (buffer != null)	buffer.close();
		} 
		catch (IOException ioe) 
		{
			throw wrapError(ioe);
		}
		finally
		{
			// Releasing once after clearing the fields wakes one blocked caller, which then sees
			// the null semaphore and releases again, passing the wake-up along.
			Semaphore s = semaphore;
			buffer = null;
			_file = null;
			semaphore = null;
			regions = null;
			if (s != null) s.release();
		}
	}

	protected void finalize() throws SQLException
	{
		closeResources();
	}

	/**
	 * Switch the access mode when the requested operation needs another one.
	 * @exception java.sql.SQLException
	 * @return true if the access mode was changed.
	 */
	public boolean hasRecord(int operation) throws SQLException
	{
		// Example: mode 0 with operation 5 has the operation rewritten to 3, so allocate(3)
		// reopens read-write and true is returned; mode 6 with operation 1 also becomes 3 and
		// reopens; modes 1 and 3 never switch.
		if (mode == operation) return false;

		switch (mode) {
			case 0:
			case 2:
				switch (operation) {
					case 0:
					case 1:
					case 2:
					case 3:
						return false;
					case 5:
					case 6:
						// No break here, so execution falls into default with the rewritten
						// operation.
						operation = 3;
					default:
						allocate(operation);
						return true;
				}
			case 1:
			case 3:
				return false;

			default:
				switch (operation) {
					case 0:
					case 1:
					case 2:
					case 3:
						operation = 3;
						allocate(operation);
						return true;
					case 5:
					case 6:
						return false;
					default:
						allocate(operation);
						return true;
				}
		}
	}

	/**
	 * Reopen the file with the access mode for newMode.
	 */
	public void allocate(int newMode) throws SQLException
	{
		// Skip semaphore acquire & release procedures
		if (mode == newMode) return;

		ensureOpenAndAcquire();
		try {
			// The old buffer size is kept, and close flushes pending writes before the file is
			// reopened with the new access mode.
			int bufferSize = buffer.getBufferSize();
			buffer.close();
			buffer = null;
			buffer = new BufferedRandomFile(_file,
				accessModeFor(newMode),
				bufferSize);
			mode = newMode;
		} catch (IOException ioe) {
			throw wrapError(ioe);
		}
		release();
	}

	public void seek(long position) throws SQLException
	{
		try {
			buffer.seek(position);
		} catch (IOException ioe) {
			throw wrapError(ioe);
		}
	}

	public int read(byte []b, int off, int len) throws SQLException
	{
		try {
			return buffer.read(b, off, len);
		} catch (IOException ioe) {
			throw wrapError(ioe);
		}
	}

	public void write(byte []b, int off, int len) throws SQLException
	{
		try {
			buffer.write(b, off, len);
		} catch (IOException ioe) {
			throw wrapError(ioe);
		}
	}

	private void truncateUnlocked(long length) throws SQLException
	{
		try {
			buffer.setLength(length);
		} catch (IOException ioe) {
			throw wrapError(ioe);
		}
	}
	
	protected long rawLength() throws SQLException
	{
		try {
			return buffer.length();
		} catch (IOException ioe) {
			throw wrapError(ioe);
		}
	}
	
	public int readAt(long position, byte [] b, int off, int len)
		throws SQLException
	{
		ensureOpenAndAcquire();
		// Seek and read stay under one permit because the position lives in the shared buffer
		// object; another thread's seek in between would move it.
		seek(position);
		try {
			return read(b, off, len);
		} finally {
			release();
		}
	}

	public void writeAt(long position, byte [] b, int off, int len)
		throws SQLException
	{
		ensureOpenAndAcquire();
		seek(position);
		write(b, off, len);
		release();
	}

	public final byte readByteAt(long position) throws SQLException
	{
		ensureOpenAndAcquire();
		seek(position);
		try {
			return readByte();
		} finally {
			release();
		}
	}

	public final void writeByteAt(long position, int v) throws SQLException
	{
		ensureOpenAndAcquire();
		seek(position);
		writeByte(v);
		release();
	}

	public void readEntry(long position, byte [] keyVal, byte [] recVal)
		throws SQLException
	{
		ensureOpenAndAcquire();
		seek(position);
		// The record is read from where the key ends, so the layout is key bytes immediately
		// followed by record bytes.
		read(keyVal, 0, keyVal.length);
		read(recVal, 0, recVal.length);
		release();
	}

	public void writeEntry(long position, byte [] keyVal, byte [] recVal)
		throws SQLException
	{
		ensureOpenAndAcquire();
		seek(position);
		write(keyVal, 0, keyVal.length);
		write(recVal, 0, recVal.length);
		release();
	}

	public void writeIntAt(long position, int r) throws SQLException
	{
		ensureOpenAndAcquire();
		seek(position);
		writeInt(r);
		release();
	}

	public void writeRecord(long position, int option, int r, byte [] recs) 
		throws SQLException
	{
		ensureOpenAndAcquire();
		seek(position);
		// Layout: option, then r, then the recs bytes, written one after another from position.
		writeInt(option);
		writeInt(r);
		write(recs, 0, recs.length);
		release();
	}

	public void writeFill(long position, byte [] keys, byte b) 
		throws SQLException
	{
		ensureOpenAndAcquire();
		seek(position);
		write(keys, 0, keys.length);
		writeByte(b);
		release();
	}

	public void flush() throws SQLException
	{
		ensureOpenAndAcquire();
		closeResources();
		release();
	}
		
	public void truncate(long newLength) throws SQLException
	{
		ensureOpenAndAcquire();
		truncateUnlocked(newLength);
		release();
	}

	public long size() throws SQLException
	{
		ensureOpenAndAcquire();
		try {
			return rawLength();
		} finally {
			release();
		}
	}
		
	public LockRegion lockRange(long position, long size, boolean shared, int waitmillis)
		throws SQLException
	{
		LockManager locks = openRegions();
		// Regions are keyed by start position only; size appears just in the message and in the
		// returned region.
		if (!locks.acquireWithTimeout(new Long(position), waitmillis))
			throw SQLState.SQLException(
				"Failed to lock the data region["+position+","+(position+size)+"] of "+fileName,
				393216);
		else
			return new LockRegion(this, position, size, shared);
	}
	
	public LockRegion lockRegion(long position, long size, boolean shared) throws SQLException
	{
		ensureOpenAndAcquire();
		try
		{
			// Unlike lockRange, a region that is already held yields null instead of an exception,
			// without waiting.
			if (!regions.tryAcquire(new Long(position))) return null;
			return new LockRegion(this, position, size, shared);
		}
		finally
		{
			release();
		}
	}
	
	public boolean tryLockRange(long position, long size, boolean shared, int timeout) throws SQLException
	{
		LockManager locks = openRegions();
		return locks.awaitFree(new Long(position), timeout);
	}

	protected boolean unlockRange(long position, long size) throws SQLException
	{
		ensureOpenAndAcquire();
		try 
		{
			return regions.release(new Long(position));
		} 
		finally
		{
			release();
		}
	}
}
