package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Scratch file that takes the blocks spilled from memory buffers. It is opened on the first
 * write or read and deleted on close.
 */
class BlockFile
{
	private File file;
	private RandomAccessFile raf = null;

	BlockFile(File file)
	{
		this.file = file;
	}

	/** Creates a new empty file named prefix...extension in dir (the temporary folder when null). */
	static File createFile(String prefix, String extension, File dir) throws SQLException
	{
		try
		{
			return File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix,
					extension == null ? null : "." + extension, dir);
		} catch(IOException e)
		{
			throw SQLState.SQLException(e.toString(), 393216);
		}
	}

	private RandomAccessFile open() throws SQLException
	{
		if(raf == null)
		{
			try
			{
				if(file == null) file = createFile("blk", "tmp", null);
				raf = new RandomAccessFile(file, "rw");
			} catch(IOException e)
			{
				throw SQLState.SQLException(e.toString(), 393216);
			}
		}
		return raf;
	}

	void write(long position, byte[] b, int off, int len) throws SQLException
	{
		try
		{
			RandomAccessFile f = open();
			f.seek(position);
			f.write(b, off, len);
		} catch(IOException e)
		{
			throw SQLState.SQLException(e.toString(), 393216);
		}
	}

	/** Reads up to len bytes at position and returns the count read, 0 at the end. */
	int read(long position, byte[] b, int off, int len) throws SQLException
	{
		try
		{
			RandomAccessFile f = open();
			f.seek(position);
			int total = 0;
			while(total < len)
			{
				int n = f.read(b, off + total, len - total);
				if(n < 0) break;
				total += n;
			}
			return total;
		} catch(IOException e)
		{
			throw SQLState.SQLException(e.toString(), 393216);
		}
	}

	long length() throws SQLException
	{
		try
		{
			return raf == null ? 0 : raf.length();
		} catch(IOException e)
		{
			throw SQLState.SQLException(e.toString(), 393216);
		}
	}

	void close()
	{
		if(raf != null)
		{
			try
			{
				raf.close();
			} catch(IOException e)
			{
				// the file is deleted below
			}
			raf = null;
			file.delete();
		}
	}
}
