/*
 * Adapts a remote file, reached through ProxyFileHandle, to the BaseFile API, turning each
 * IOException into an SQLException through wrapIOException. Handle replacement, closing and the
 * closed checks run under the inherited lock monitor. A closed file shows as handle being null.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

class ProxyFileAccess extends BaseFile{
	/**
	 * Maps modes 0 and 2 to "w", 1 and 3 to "rw", and anything else to "r".
	 */
	private static String accessMode( int v )
	{
		switch( v )
		{
		case 0:
		case 2:
			return "w";
		case 1:
		case 3:
			return "rw";
		}
		return "r";
	}

	private BoundFile connection = null;
	private ProxyFileHandle handle = null;

	public ProxyFileAccess( BoundFile connection , int mode , int pageSize )throws SQLException
	{
		super( connection.getBaseName() , mode ,pageSize);
		try
		{
			this.connection = connection;
			handle = new ProxyFileHandle(connection, mode);
		}catch( IOException ex )
		{
			throw wrapIOException(ex);
		}
	}
	
	/**
	 * Closes the remote handle under the monitor. The finally blocks clear handle, connection and
	 * semaphore even when closing fails.
	 */
	protected void doClose() throws SQLException
	{
		try{
			synchronized(lock)
			{
				if( handle != null )
				{
					try
					{
						handle.close();
					}finally{
						handle = null;
					}
				}
			}
		}catch( IOException ex )
		{
			throw wrapIOException(ex);
		}finally
		{
			connection = null;
			semaphore = null;
		}
	}

	/**
	 * Does nothing when the mode is unchanged. Otherwise the remote handle is closed and reopened
	 * with the new mode inside beginOp/endOp. If reopening fails, handle stays null, accessMode
	 * keeps the old value, and lock and unlock then report the file as closed.
	 */
	public void setAccessMode(int mode) throws SQLException
	{
		if( accessMode == mode ) return;
		beginOp();
		try
		{	
			synchronized(lock)
			{
				handle.close();
				handle = null;
				handle = new ProxyFileHandle( connection , mode );
			}
			accessMode = mode;
		}catch( IOException ex )
		{
			throw wrapIOException(ex);
		}finally
		{
			endOp();
		}
	}

	public void seek(long p) throws SQLException
	{
		try
		{
			handle.seek(p);
		}catch( IOException ex )
		{
			throw wrapIOException(ex);
		}
	}

	public int read(byte[] buffer, int start, int len) throws SQLException
	{
		try
		{
			return handle.read(buffer,start,len);
		}catch( IOException ex )
		{
			throw wrapIOException(ex);
		}
	}

	public void write(byte[] buffer, int start, int len) throws SQLException
	{
		try
		{
			handle.write(buffer,start,len);
		}catch( IOException ex )
		{
			throw wrapIOException(ex);
		}
	}

	protected void truncate(long size) throws SQLException
	{
		try
		{
			handle.setLength(size);
		}catch( IOException ex )
		{
			throw wrapIOException(ex);
		}
	}

	protected long length() throws SQLException
	{
		try
		{
			return handle.length();
		}catch( IOException ex )
		{
			throw wrapIOException(ex);
		}
	}

	/**
	 * The null check runs under the monitor, but the timed lock runs outside it, so other callers
	 * are not held for the wait. A handle cleared in between shows up as NullPointerException and
	 * is reported as a closed file.
	 */
	public LockHandle lock( Object requester , long start , long len , boolean shared , int timeout) throws SQLException
	{
		try
		{
			synchronized(lock)
			{
				if( handle == null )throw SQLState.SQLException(
					"Failed to access file " + name + " for it has been closed." , 
					393216);
			}
			try
			{
				if( !handle.lockWithTimeout(start, len, shared, timeout) ) throw SQLState.SQLException("Failed to lock the data region["+start+","+(start+len)+"] of " + name , 721152 );
				return new RegionLock(requester , this , start , len , shared);
			}catch( NullPointerException e )
			{
				throw SQLState.SQLException("Failed to access file " + name + " for it has been closed." , 393216);
			}
		}catch( IOException ex )
		{
			throw wrapIOException(ex);
		}
	}

	protected void unlock(long start, long len) throws SQLException
	{
		try
		{
			synchronized(lock)
			{
				if( handle == null )throw SQLState.SQLException( 
					"Failed to access file " + name + " for it has been closed." , 
					393216);
				handle.unlockRange(start, len);
			}
		}catch( IOException ex )
		{
			throw wrapIOException(ex);
		}
	}
	
	public boolean isRegionFree(long p, long s, boolean x)
			throws SQLException
	{
		try
		{
			synchronized(lock)
			{
				if( handle == null )throw SQLState.SQLException(
					"Failed to access file " + name + " for it has been closed." , 
					393216);
				if( handle.tryLock(p, s, x) ){
					handle.unlockRange(p, s);
					return false;
				}else
				{
					return true;
				}
			}
		}catch( IOException ex )
		{
			throw wrapIOException(ex);
		}
	}

}
