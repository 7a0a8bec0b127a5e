/*
 * Stores bytes in a file through a JNIFile handle and turns each IOException into an SQLException
 * through wrapIOException. The handle is closed or replaced only while holding the inherited lock
 * monitor. lockRegion, releaseLock and tryLock check the handle for null under that monitor and
 * fail with a "has been closed" error once sync has run. Region locks come back as ByteRange
 * handles, and releaseLock unlocks a region by offset and length.
 */
package com.valsalia.concurrent;

import com.dorlafen.global.SqlErrors;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class NativeFileStorage extends LockedFile
{
	/**
	 * Maps access modes 0 and 2 to "w", 1 and 3 to "rw", and anything else to "r".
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
	
	private File      file      = null;
	private JNIFile  nativeFile = null;
	
	public File getFile()
	{
		return file;
	}
	
	public NativeFileStorage( String name, File file, int mode, int access_mode )
	  throws SQLException
	{
		super( name, mode, access_mode );

		this.file = file;
		try
		{
			nativeFile = new JNIFile( file, mode );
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
				if ( nativeFile != null )
				{
					try
					{
						nativeFile.close();
					}
					finally
					{
						// The handle is cleared even if close throws, so a second sync does not
						// close it again.
						nativeFile = null;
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
			// file and accessLock are cleared whatever close did, so getFile returns null
			// afterwards.
			file        = null;
			accessLock  = null;
		}
	}
	
	public void setSize( int size )
	  throws SQLException
	{
		// Reopens only when size differs from super.available(). The handle is rebuilt with size
		// as its JNIFile mode while acquire(0) is held.
		if ( super.available() != size )
		{
			super.acquire( 0 );
			try
			{
				synchronized ( super.lock )
				{
					nativeFile.close();
					nativeFile = null;
					nativeFile = new JNIFile( file, size );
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
			nativeFile.seek( location );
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
			return nativeFile.read( buffer, offset, count );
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
			nativeFile.write( buffer, offset, count );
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
			nativeFile.setLength( newLength );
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
			return nativeFile.length();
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
				if ( nativeFile == null )
					throw SqlErrors.createSqlException( "Failed to access file "+
							super.fileName+" for it has been closed.", 393216 );
			}
			try
			{
				// The lock is taken outside the monitor, so a handle nulled by a concurrent sync
				// shows up as NullPointerException and is reported as closed.
				if ( nativeFile.lock( start, length, shared, timeoutMillis ) )
					return new ByteRange( entity, this, start, length, shared );
			}catch ( NullPointerException exln )
			{
				throw SqlErrors.createSqlException( "Failed to access file "+
						super.fileName+" for it has been closed.", 393216 );
			}
			// Reached when the timed lock returns false.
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
				if ( nativeFile == null )
					throw SqlErrors.createSqlException( "Failed to access file "+
							super.fileName+" for it has been closed.", 393216 );
				nativeFile.unlock( offset, length );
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
				if ( nativeFile == null )
					throw SqlErrors.createSqlException( "Failed to access file "+
							super.fileName+" for it has been closed.", 393216 );
				// Returns true when the region cannot be locked now. A probe lock that succeeds is
				// released at once and reported as false.
				if ( nativeFile.tryLock( start, length, shared ) )
				{
					nativeFile.unlock(start,length);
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
