/*
 * Creates a uniquely named temporary file in the given directory, opens it read-write, and reads
 * or writes at absolute positions, seeking before each call. closeAndDelete, run when opening
 * fails and from finalize, closes and deletes the file; later calls find both fields null and do
 * nothing. Every I/O failure is reported as SQLException.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public class TempFileStore
{
	private File file;
	private RandomAccessFile accessFile = null;
	
	protected TempFileStore(File directory) throws SQLException
	{
		file = createTempFile("DBF", "TMP", directory);   
		try
		{ 
		    accessFile = new RandomAccessFile(file, "rw");
		}catch(IOException ex)
		{
			// Removes the created file when opening fails, so no empty temp file is left behind.
			closeAndDelete();
		    throw new SQLException(ex.toString(), "System errors", 393216);
		}
	}
	
	protected void closeAndDelete()
	{
		if (accessFile != null)
		{
			try
			{
				// A close failure is ignored, so the file is still deleted.
				accessFile.close();
			}catch(IOException ex)
			{				
			}finally
			{
				accessFile = null;
			}			
		}
		if (file != null)
		{
		   file.delete();
		   file = null;
		}
	}

	public static final File createTempFile(String prefix, String suffix, File dir) throws SQLException
	{
		try
		{
			return File.createTempFile(prefix, suffix, dir);
		}catch(IOException ex)
		{
			throw new SQLException(ex.toString(), "System errors", 393216);
		}		
	}

	protected void finalize()
	{
		closeAndDelete();
	}
	
	protected long getLength() throws SQLException
	{
		try
		{		
		    return accessFile.length();
		}catch(IOException ex)
		{			
			throw new SQLException("Failed to return the length of temporary file " + accessFile, "System errors", 393216);			
		}
	}
	
	protected int readAt(long pos, byte[] b, int off, int len) throws SQLException
	{
		try
		{		
			accessFile.seek(pos);
		    // Returns RandomAccessFile's count, which is -1 at end of file.
		    return accessFile.read(b, off, len);
		}catch(IOException ex)
		{			
			throw new SQLException("Failed to read data from temporary file " + accessFile, "System errors", 393216);			
		}		
	}

	protected void writeAt(long pos, byte[] b, int off, int len) throws SQLException
	{
		try
		{		
			accessFile.seek(pos);
			accessFile.write(b, off, len);
		}catch(IOException ex)
		{						
			throw new SQLException("Failed to write data into temporary file " + accessFile, "System errors", 393216);
		}
	}
}
