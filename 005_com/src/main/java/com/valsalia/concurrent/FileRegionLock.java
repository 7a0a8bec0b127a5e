/*
 * Wraps a java.nio FileLock as a LockHandle, reporting its position and size as offset and length
 * and releasing the lock on close.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

public class FileRegionLock extends LockHandle
{
	private FileLock   lock;
	
	protected FileRegionLock( Object entity, FileLock lock )
	{
		super( entity );
		this.lock = lock;
	}
	
	public final long getOffset()
	{
		return lock.position();
	}

	public final long getLength()
	{
		return lock.size();
	}
	
	protected synchronized void close() throws SQLException
	{
		try
		{			
			lock.release();
		}
		catch ( ClosedChannelException exln )
		{}
		catch ( IOException exln )
		{
			throw SqlErrors.createSqlException( exln.toString(), 393216 );
		}
	}
	
	public final String toString()
	{
		return (new StringBuffer())
		   .append( lock.position() )
		   .append( ":" )
		   .append( lock.size() )
		   .toString();
	}
}
