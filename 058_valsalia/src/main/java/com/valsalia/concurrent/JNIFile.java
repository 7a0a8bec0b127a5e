/*
 * Wraps a native file handle opened in the given mode through the JNIFile library, and exposes
 * reads, writes, seeking, length and byte-range locks. Each public operation fetches the handle
 * through requireHandle, so use after close raises IOException instead of passing a zero handle to
 * native code. close, also run from finalize, closes a positive handle and then zeroes it, so
 * repeated closes do nothing.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;

public final class JNIFile {
	
	static
	{		
		System.loadLibrary("JNIFile");
	}
	
	private File file = null;
	private long handle;
	private int mode = 6;

	public JNIFile(File file, int mode) throws IOException
	{
		this.file = file;
		this.mode = mode;
		handle = getHandle(file.getAbsolutePath(), mode);
		// The native open signals failure with a negative handle.
		if (handle < 0)
			throw new IOException("Failed to open " + file + ".");
	}

	/**
	 * !!!!close it at last!!!!!
	 */
	public void close() throws IOException
	{
		release();
	}
	
	private void release() throws IOException
	{
		try
		{
			// The finally clears the fields even when the native close throws.
			if (handle > 0)
				closeHandle(handle);
		}finally{
			file = null;
			handle = 0;
		}
	}
	
	private native static boolean closeHandle(long handle);
	
	protected void finalize() throws IOException
	{
		close();
	}
	
	private long requireHandle() throws IOException
	{
		if (handle <= 0)
		    throw new IOException("Try to access a closed file object.");
		return handle;
	}
	
	private native static long getHandle(String file, int mode);
	
	public long length() throws IOException
	{
		long l = length(requireHandle());
		if (l < 0)
			throw new IOException("Failed to know file length.");
		return l;
	}

	private native static long length(long handle);
	
	public boolean lock(long start, long length, boolean shared, long timeout) throws IOException
	{
		if (tryLock(requireHandle(), start, length, shared))
			return true;
		// A timeout of 0 means one second. The lock is then retried every 5 ms until the budget is
		// spent, and interrupts are swallowed. For example, a timeout of 12 gives three retries
		// (12, 7, 2, then -3 stops), and a negative timeout gives none.
		if (timeout == 0)
			timeout = 1000;

		while (timeout > 0)
		{				
			timeout -= 5;
			try
			{ 
				Thread.sleep(5); 
			}catch (InterruptedException ex) { }
			if (tryLock(requireHandle(), start, length, shared))
				return true;				
		}
		return false;		
	}

	private native static int read(long handle, byte[] bytes, int off, int length);
	
	public int read(byte[] bytes, int off, int length) throws IOException
	{
		return read(requireHandle(), bytes, off, length);
	}

	public void seek(long where) throws IOException
	{
		if (!seek(requireHandle(), where))
			throw new IOException("Failed to move the fiel pointer to " + where + ".");
	}
	
	private native static boolean seek(long handle, long where);

	public void setLength(long length) throws IOException
	{
		if (!setLength(requireHandle(), length))
			throw new IOException("Failed to set file length.");
	}
	
	private native static boolean setLength(long handle, long length);
		
	private native static boolean tryLock(long handle, long start, long length, boolean shared);
	
	public boolean tryLock(long start, long length, boolean shared) throws IOException
	{
		return tryLock(requireHandle(), start, length, shared);
	}
	
	public boolean unlock(long start, long length) throws IOException
	{
		return unlock(requireHandle(), start, length);
	}

	private native static boolean unlock(long handle, long start, long length);

	private native static int write(long handle, byte[] bytes, int off, int length);
	
	public void write(byte[] bytes, int off, int length) throws IOException
	{
		// A short write counts as failure.
		if (write(requireHandle(), bytes, off, length) != length)
			throw new IOException("Failed to write data.");		
	}
}
