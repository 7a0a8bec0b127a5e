/*
 * A named resource guarded by a ShareLock. The constructor acquires it at the given level,
 * setLevel releases a level, and the final release hands the object back to its pool through
 * refreshEntry. Subclasses supply the pool and may override onLastRelease and getTypeName.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

public abstract class LockedResource implements LockableResource
{

	private String name = null;
	protected String location = null;
	protected ShareLock lockCounter = null;

	protected abstract ObjectCache getPool();

	public String getName()
	{
		return name;
	}

	public StringBuffer appendTo( StringBuffer sb )
	{
		return sb.append(location);
	}

	protected String getTypeName()
	{
		return "object";
	}

	public LockedResource( String location, String name, int level, int maxReaders ) throws SQLException
	{
		this.location = location;
		this.name = name;

		// maxReaders bounds the ShareLock; acquisition happens in setIsolation, which may block
		// and turns an interruption into an SQLException.
		lockCounter = new ShareLock(maxReaders);

		setIsolation(level);
	}

	protected void finalize() throws SQLException
	{
		if( !isOpen() )
		{
			ObjectCache pool = getPool();

			if( pool != null ) pool.releaseEntry(this,false);
		}
	}

	public void checkNotClosed() throws SQLException
	{
		if( lockCounter.isClosed() ) throw SqlErrors.createSqlException("Failed to access " + getTypeName() + " " + name+ " for it has been closed.",393216);
	}

	public void setIsolation( int level ) throws SQLException
	{
		checkNotClosed();

		try
		{
			lockCounter.acquire(level);
		}
		catch( InterruptedException ex )
		{
			throw SqlErrors.createSqlExceptionWithCause("Failed to acquire " + getTypeName() + " " + name,ex,721152);
		}
	}

	/**
	 * Synchronized so that one release and its fully-released check cannot interleave with another
	 * setLevel call on this object.
	 */
	public synchronized void setLevel( int level, int timeout ) throws SQLException
	{
		if( lockCounter != null )
		{
			lockCounter.release(level);

			if( lockCounter.isFullyReleased() ) onLastRelease(timeout);
		}
	}

	protected void onLastRelease( int timeout ) throws SQLException
	{
		returnToPool();
	}

	protected void returnToPool() throws SQLException
	{
		ObjectCache pool = getPool();

		if( pool != null ) pool.refreshEntry(location,this);
	}

	public boolean isOpen()
	{
		return lockCounter.isClosed();
	}

	public void reset()
	{
		lockCounter.close();
	}

	public boolean isValid()
	{
		return lockCounter.isFullyReleased();
	}

	/**
	 * Moves the held lock to validLevel within the timeout, after checking the lock is not closed;
	 * an interruption becomes an SQLException.
	 */
	public void changeLockLevel( int validLevel, int timeout ) throws SQLException
	{
		checkNotClosed();

		try
		{
			lockCounter.lock(validLevel,timeout);
		}
		catch( InterruptedException ex )
		{
			throw SqlErrors.createSqlExceptionWithCause("Failed to change lock level",ex,721152);
		}
	}

	public Object getHandle()
	{
		return null;
	}
}
