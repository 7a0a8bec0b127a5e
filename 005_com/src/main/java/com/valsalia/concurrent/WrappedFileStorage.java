/*
 * Keeps bytes in a file reached through a ProxyFileHandle over a FileViewWrapper. The handle is
 * closed, swapped or nulled only inside the inherited lock monitor. The lock methods check the
 * handle for null there and report the file as closed once sync has run. Region locks are handed
 * out as ByteRange handles and released by offset and length through releaseLock.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Storage over a ProxyFileHandle. Every IOException is rethrown as SQLException through
 * wrapIOException.
 */
class WrappedFileStorage extends LockedFile
{
	/**
	 * Maps access modes 0 and 2 to "w", 1 and 3 to "rw", and any other value to "r".
	 */
	static private String openMode( int access_mode )
	{
		switch(access_mode)
		{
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
	
	private FileViewWrapper  file      = null;
	private ProxyFileHandle backing = null;
	
	/**
	 * Call this before sync, which sets file to null.
	 */
	public File getFile()
	{
		return file.toFile();
	}
	
	public WrappedFileStorage( String name, FileViewWrapper file, int mode, int access_mode )
	  throws SQLException
	{
		super( name, mode, access_mode );

		this.file = file;
		try
		{
			backing = new ProxyFileHandle( file, mode );
		}
		catch ( IOException exln )
		{
			throw wrapIOException( exln );
		}
	}
	
	protected void sync()
	  throws SQLException
	{
		try
		{
			synchronized ( super.lock )
			{
				if ( backing != null )
				{
					try
					{
						backing.close();
					}
					finally
					{
						// Nulled even when close throws, so a later sync skips the close.
						backing = null;
					}
				}
			}
		}
		catch ( IOException exln )
		{
			throw wrapIOException( exln );
		}
		finally
		{
			// Runs whatever close did, leaving the storage without its file or access lock.
			file        = null;
			accessLock  = null;
		}
	}
	
	public void setSize( int size )
	  throws SQLException
	{
		// Rebuilds the handle only when size differs from super.available(), passing size as the
		// ProxyFileHandle mode. acquire(0) is held across both the swap and setMode.
		if ( super.available() != size )
		{
			super.acquire( 0 );
			try
			{
				synchronized ( super.lock )
				{
					backing.close();
					backing = null;
					backing = new ProxyFileHandle( file, size );
				}
				super.setMode( size );
			}
			catch ( IOException exln )
			{
				throw wrapIOException( exln );
			}
			finally
			{
				super.release();
			}
		}
	}
	
	public void seek( long location )
	  throws SQLException
	{		
		try
		{
			backing.seek( location );
		}
		catch ( IOException exln )
		{
			throw wrapIOException( exln );
		}
	}
	
	public int readBytes( byte[] buffer, int offset, int count )
	  throws SQLException
	{		
		try
		{
			return backing.read( buffer, offset, count );
		}
		catch ( IOException exln )
		{
			throw wrapIOException( exln );
		}
	}
	
	public void writeBytes( byte[] buffer, int offset, int count )
	  throws SQLException
	{		
		try
		{
			backing.write( buffer, offset, count );
		}
		catch ( IOException exln )
		{
			throw wrapIOException( exln );
		}
	}
	
	protected void truncateAt( long newLength )
	  throws SQLException
	{
		try
		{
			backing.setLength( newLength );
		}
		catch ( IOException exln )
		{
			throw wrapIOException( exln );
		}
	}

	protected long getLength()
	  throws SQLException
	{
		try
		{
			return backing.length();
		}
		catch ( IOException exln )
		{
			throw wrapIOException( exln );
		}
	}

	public LockHandle lockRegion( Object entity, long start, long length, boolean shared, int timeoutMillis )
	  throws SQLException
	{
		try
		{			
			synchronized ( super.lock )
			{
				if ( backing == null )
					throw SqlErrors.createSqlException( "Failed to access file "+
							super.fileName+" for it has been closed.", 393216 );
			}
			try
			{
				// The timed lock runs outside the monitor, so a handle nulled by a concurrent sync
				// shows up as NullPointerException and is reported as closed.
				if ( backing.lockWithTimeout( start, length, shared, timeoutMillis ) )
					return new ByteRange( entity, this, start, length, shared );
			}catch ( NullPointerException exln )
			{
				throw SqlErrors.createSqlException( "Failed to access file "+
						super.fileName+" for it has been closed.", 393216 );
			}
			// Reached when the timed lock returns false; the message shows the region as
			// [start,start+length].
			throw SqlErrors.createSqlException( "Failed to lock the data region["+start+","+
					(start+length)+"] of "+super.fileName, 721152 );
		}
		catch ( IOException exln )
		{
			throw wrapIOException( exln );
		}
	}
	
	protected void releaseLock( long offset, long length )
	  throws SQLException
	{
		try
		{
			synchronized ( super.lock )
			{
				if ( backing == null )
					throw SqlErrors.createSqlException( "Failed to access file "+
							super.fileName+" for it has been closed.", 393216 );
				// The null check and the unlock share the monitor, so sync cannot close the handle
				// between them.
				backing.unlock( offset, length );
			}
		}
		catch ( IOException exln )
		{
			throw wrapIOException( exln );
		}
	}

	public boolean tryLock( long start, long length, boolean shared )
	  throws SQLException
	{
		try
		{
			synchronized ( super.lock )
			{
				if ( backing == null )
					throw SqlErrors.createSqlException( "Failed to access file "+
							super.fileName+" for it has been closed.", 393216 );
				// Tells whether the region is held elsewhere: a lock that succeeds is released at
				// once and gives false, while a failed one gives true.
				if ( backing.lock( start, length, shared ) )
				{
					backing.unlock(start,length);
					return false;
				}
			}
			return true;
		}
		catch ( IOException exln )
		{
			throw wrapIOException( exln );
		}
	}
}
