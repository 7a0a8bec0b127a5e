/*
 * Stands in for target while a daemon thread, started by the constructor, copies input into a
 * ChunkBuffer; position counts the bytes copied, and sink becomes null when the copy ends, which
 * is what isFinished tests. Readers poll in 1 ms sleeps: waitForPosition until enough bytes exist,
 * and waitUntilDone and openInputStream until the end. length reports the expected size during the
 * copy and the bytes actually copied afterwards. A FileSession for origin stays open for the whole
 * copy and is closed by the thread; most other methods forward to target.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.zip.ZipInputStream;
import com.valsalia.collect.ErrorFactory;

/**
 * File node whose content is copied into a chunk buffer by a background thread.
 */
class StreamPumpFile extends FileNode implements Runnable
{
	protected FileNode target;
	/**
	 * Volatile so that polling threads see it become null when the copy ends.
	 */
	private transient volatile ChunkBuffer sink;
	private transient InputStream input;
	private long size;
	protected volatile long position;
	private transient FileSession session;
	private transient FileNode origin;

	protected StreamPumpFile( FileNode origin, FileNode target, ChunkBuffer buffer, InputStream src, long totalSize) throws SQLException
	{
		this.target = target;
		sink = buffer;
		input = src;
		size = totalSize;
		position = 0;

		this.origin = origin;
		if( this.origin != null)
		{
			session = FileSession.of(origin);
		}

		Thread thread = new Thread( this);
		thread.setDaemon( true);
		thread.start();
	}

	protected boolean isFinished()
	{
		return sink == null;
	}

	public void run()
	{
		// The loop ends when read returns minus1 or less: -1 at the end of an ordinary stream, and
		// for a ZipInputStream a return of 0 also ends it.
		int minus1 = -1;
		if( input instanceof ZipInputStream)
		{
			minus1 = 0;
		}
		byte[] buffer = new byte[4096];
		int count;

		try
		{
			while( (count = input.read( buffer, 0, buffer.length)) > minus1)
			{
				sink.writeRange( position, buffer, 0, count);
				position += count;
			}
		}
		catch( SQLException ex)
		{
			// Errors are only printed; finally still marks the copy finished, so waiters stop and
			// see only the bytes copied so far.
			System.err.print( ex);
		}
		catch( IOException ex)
		{
			System.err.print( ex);
		}
		finally
		{
			if( session != null)
			{
				try
				{
					FileSession.closeSession( session, origin.getOptions());
				}
				catch( Exception ex)
				{
				}
				session = null;
			}

			try
			{
				sink.close();
			}
			catch( Exception ex)
			{
			}
			// Cleared after close, so a reader released by isFinished sees a closed buffer.
			sink = null;

			try
			{
				input.close();
			}
			catch( Exception ex)
			{
			}
			input = null;
		}
	}

	protected void waitForPosition( long position)
	{
		while( !isFinished() && position > this.position)
		{
			try
			{
				Thread.sleep(1);
			}
			catch( InterruptedException ex)
			{
			}
		}
	}

	protected void waitUntilDone()
	{
		while( !isFinished())
		{
			try
			{
				Thread.sleep(1);
			}
			catch( InterruptedException ex)
			{
			}
		}
	}

	protected boolean isUsable() throws SQLException
	{
		if( isFinished())
		{
			return target.isUsable();
		}

		// A copy still in progress is never reported as usable.
		return false;
	}

	public long length()
	{
		// For example, an expected size of 1000 with only 600 bytes copied before the end reports
		// 1000 while running and 600 once finished.
		return isFinished() ? position : size;
	}

	protected InputStream openInputStream() throws SQLException
	{
		while( sink != null)
		{
			try
			{
				Thread.sleep(1);
			}
			catch( InterruptedException ex)
			{
			}
		}

		return target.openInputStream();
	}

	protected OutputStream openOutputStream() throws SQLException
	{
		return target.openOutputStream();
	}

	public int hashCode()
	{
		return target.hashCode();
	}

	public boolean equals( Object obj)
	{
		if( this == obj)
		{
			return true;
		}
		if( obj instanceof StreamPumpFile)
		{
			return target.equals( ((StreamPumpFile)obj).target);
		}
		return target.equals( obj);
	}

	public boolean isSameFile( FileNode obj)
	{
		if( this == obj)
		{
			return true;
		}
		if( obj instanceof StreamPumpFile)
		{
			return target.isSameFile( ((StreamPumpFile)obj).target);
		}
		return target.equals( obj);
	}

	public boolean renameTo( FileNode file) throws SQLException
	{
		if( file instanceof StreamPumpFile)
		{
			file = ((StreamPumpFile)file).target;
		}

		if( target instanceof LocalFile)
		{
			return target.renameTo( file);
		}

		throw ErrorFactory.create( "Failed to rename file " + this + " to " + file + ".", 393216);
	}

	public boolean exists() throws SQLException
	{
		if( isFinished())
		{
			return target.exists();
		}

		// Reports true while copying, so openEntry accepts an entry whose copy is still running.
		return true;
	}

	public boolean isReadable()
	{
        return true;
	}

	public FileNode createTempFile( String parent, String child) throws SQLException
	{
		return target.createTempFile( parent, child);
	}

	public String getCanonicalPath()
	{
		return target.getCanonicalPath();
	}

	public FileNode getChild( String parent, String child) throws SQLException
	{
		return target.getChild( parent, child);
	}

	public FileNode getSibling( String file, String ext) throws SQLException
	{
		return target.getSibling( file, ext);
	}

	public FileNode getParent() throws SQLException
	{
		return target.getParent();
	}

	protected int getType() throws SQLException
	{
		return target.getType();
	}

	public long getLastModified()
	{
		return target.getLastModified();
	}

	public String[] list() throws SQLException
	{
		return target.list();
	}

	public boolean isArchive() throws SQLException
	{
		return target.isArchive();
	}

	public boolean deleteEmptyDirs() throws SQLException
	{
		return target.deleteEmptyDirs();
	}

	public boolean delete() throws SQLException
	{
		return target.delete();
	}
}
