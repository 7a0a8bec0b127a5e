/*
 * Performs file I/O through a ProxyConnection. The constructor opens the path with command79 to
 * get a handle, and each operation checks the handle with requireOpen before forwarding it to a
 * numbered command. Closing releases the handle with command67 and zeroes it even if that call
 * throws, so later operations throw IOException and a second close does nothing.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;

public final class NativeFile
{
	private long handle;
	private ProxyConnection manager = null;
	private File file = null;
	private int mode = 6;

	private long requireOpen() throws IOException
	{
		// A handle of zero marks a closed object, set by releaseHandle.
		if(handle <= 0)
			throw new IOException("Try to access a closed file object.");

		return handle;
	}

	public NativeFile(ProxyConnection manager,File file,int mode) throws IOException
	{
		this.manager = manager;
		this.file = file;
		this.mode = mode;
		handle = manager.command79(file.getAbsolutePath(),mode);

		if(handle < 0)
		{
			throw new IOException(new StringBuffer().append("Failed to open ").append(file).append(".").toString());
		}
	}

	protected void finalize() throws IOException
	{
		close();
	}

	public void close() throws IOException
	{
		releaseHandle();
	}

	private void releaseHandle() throws IOException
	{
		try
		{
			if(handle > 0)
				manager.command67(handle);
		}
		finally
		{
			file = null;
			handle = 0;
		}
	}

	public void seek(long offset) throws IOException
	{
		if(!manager.command83(requireOpen(),offset))
			throw new IOException(new StringBuffer().append("Failed to move the file pointer to ").append(offset).append(".").toString());
	}

	public int read(byte[] buffer,int offset,int length) throws IOException
	{
		return manager.command82(requireOpen(),buffer,offset,length);
	}

	public void write(byte[] buffer,int offset,int length) throws IOException
	{
		// A partial write counts as a failure.
		if(manager.command87(requireOpen(),buffer,offset,length) != length)
			throw new IOException("Failed to write data.");
	}

	public long length() throws IOException
	{
		long len = manager.command76(requireOpen());

		if(len < 0)
			throw new IOException("Failed to know file length.");
		else
			return len;
	}

	public void setLength(long newLength) throws IOException
	{
		if(!manager.command115(requireOpen(),newLength))
			throw new IOException("Failed to set file length.");
	}

	/**
	 * Tries once, then retries every 5 ms until timeout runs out. A timeout of 0 means 1000, and a
	 * negative one allows only the first try. For example, timeout 12 gives three retries, with 7,
	 * 2 and -3 left after each. An interrupt during the sleep is ignored and polling continues.
	 */
	public boolean lockWithTimeout(long offset,long length,boolean shared,long timeout) throws IOException
	{
		if(manager.command84(requireOpen(),offset,length,shared))
			return true;

		if(timeout == 0)
			timeout = 1000;

		while(timeout > 0)
		{
			timeout -= 5;

			try
			{
				Thread.sleep(5);
			}
			catch(InterruptedException inte)
			{ }

			if(manager.command84(requireOpen(),offset,length,shared))
				return true;
		}

		return false;
	}

	public boolean setLock(long offset,long length,boolean shared) throws IOException
	{
		return manager.command84(requireOpen(),offset,length,shared);
	}

	public boolean testLock(long offset,long length) throws IOException
	{
		return manager.command85(requireOpen(),offset,length);
	}
}
