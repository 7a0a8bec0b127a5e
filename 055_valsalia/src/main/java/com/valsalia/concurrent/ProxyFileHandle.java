/*
 * Wraps one handle id that the server returned for an open file and forwards each file operation
 * as a FileProxyClient request carrying it. Every operation first checks that the id is positive.
 * Closing sends the release request and zeroes the id, so later calls throw.
 */
package com.valsalia.concurrent;

import java.io.IOException;

public final class ProxyFileHandle{
	/**
	 * Sends the position with opcode 'S' (FileProxyClient.unlock). A false reply becomes an
	 * IOException.
	 */
	public void seek(long p) throws IOException
	{ 	
		if( proxy.unlock(requireHandle(), p) ) return ;
		throw new IOException("Failed to move the file pointer to " + p + ".");
	}

	public int read(byte[] buffer, int start, int len) throws IOException
	{
		return proxy.readFrom(requireHandle(), buffer, start, len);
	}

	public void write(byte[] buffer, int start, int len) throws IOException
	{
		if( proxy.writeAt(requireHandle(), buffer, start, len) == len ) return ;
		throw new IOException("Failed to write data.");
	}
	
	public long length() throws IOException
	{
	  long l = proxy.fileLength(requireHandle());
	  if( l<0 ) throw new IOException("Failed to know file length.");
	  return l;
	}
	
	public void setLength(long targetLength) throws IOException
	{
		if( proxy.setFileLength(requireHandle(), targetLength) ) return ;
		throw new IOException("Failed to set file length.");
	}
	
	// Retries every 5 ms until the timeout (1000 ms when 0) runs out.
	 public boolean lockWithTimeout(long start, long size, boolean ex , long timeout ) throws IOException{
		if( proxy.lockRange(requireHandle() , start, size , ex) ) return true;
		// Example: timeout 20 allows four retries after the first attempt. A negative timeout
		// allows none, and interrupts are ignored.
		if(timeout == 0)timeout = 1000;
		while( timeout > 0 )
		{
			timeout -= 5;
	    try {
				Thread.sleep(5);
			} catch (InterruptedException e)
			{
			}
			if ( proxy.lockRange(requireHandle(), start, size, ex) ) 
				return true;
		}
		return false;
	}
	
	public boolean tryLock(long start , long size , boolean ex) throws IOException
	{
		return proxy.lockRange(requireHandle() , start, size , ex);
	}
	
	public boolean unlockRange(long start , long size) throws IOException
	{
		return proxy.tryLockRange(requireHandle() , start, size);
	}
    private long requireHandle() throws IOException
    {
    	if( handleId<=0 )throw new IOException("Try to access a closed file object.");
    	return handleId;
    }
    private long handleId ;
			
	private FileProxyClient proxy = null;
	private DiskFile file = null;
	private int mode = 6;

	public ProxyFileHandle( BoundFile location, int mode ) throws IOException
	{	
		proxy = location.lock;
		file = location;
		this.mode = mode;
	    // The client comes from the BoundFile's lock field. Only a negative id fails here; an id
	    // of 0 is refused later by requireHandle.
	    handleId = proxy.openFile(location.getCanonicalPath(), mode);
		if( handleId<0 ) throw new IOException("Failed to open "+file+".");
	}
	
	protected void finalize() throws IOException
	{	
		close();
	}
	
	public void close() throws IOException
	{
        releaseHandle();
	}
	
	/**
	 * Releases the id with opcode 'c' (FileProxyClient.seek) and zeroes it in finally, so a second
	 * close or finalize sends nothing.
	 */
	private void releaseHandle() throws IOException
	{
		try{
            if( handleId > 0 )
            {
              proxy.seek(handleId);
            }
		}finally
		{
            file = null;
            handleId = 0;
		}
	}

}
