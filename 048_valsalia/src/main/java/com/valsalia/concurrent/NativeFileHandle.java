package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;

/**
 * A file accessing handle.
 */
public final class NativeFileHandle
{
  /**
   * The provider of the file operations.
   */
  private FileProxyClient api=null;

  /**
   * The raw file object to access.
   */
  private File file=null;

  /**
   * Open mode.
   */
  private int mode=6;

  /**
   * The file pointer.
   */
  private long handle;

  private long getHandle() throws IOException
  {
    // close sets the handle to 0, so a closed handle is reported as an IOException.
    if(handle<=0)
      throw new IOException("Try to access a closed file object.");
    return handle;
  }

  /**
   * Creating the file cell.
   * @param api FileProxyClient
   * @param f File the file object to be accessed.
   * @param m int the open mode.
   * @throws IOException
   */
  public NativeFileHandle(FileProxyClient api,File f,int m) throws IOException
  {
    this.api=api;
    file=f;
    mode=m;
    // openFile returns a negative value when the open fails.
    handle=api.openFile(f.getAbsolutePath(),m);
    if(handle<0)
      throw new IOException("Failed to open "+f+".");
  }

  protected void finalize() throws IOException{
    close();
  }

  /**
   * Close the file handle.
   * @throws IOException
   */
  public void close() throws IOException
  {
    closeHandle();
  }

  private void closeHandle() throws IOException
  {
    try
    {
      // The handle is marked closed in the finally block even if checkExists throws. A second
      // close skips the call.
      if(handle>0)
        api.checkExists(handle);
    }
    finally
    {
      file=null;
      handle=0l;
    }
  }

  /**
   * Seek a given position in the accessed file.
   * @param pos long the offset position.
   * @throws IOException
   */
  public void seek(long pos)throws IOException
  {
    // The pointer is moved through tryLockRange, and a false result is a failure.
    if(!api.tryLockRange(getHandle(),pos))
      throw new IOException("Failed to move the fiel pointer to "+pos+".");
  }

  /**
   * Read data from the current position of the accessed file.
   * @param bytes byte[] data buffer to save data read from file.
   * @param offset int offset position to save data in the data buffer.
   * @param len int length of the data to read
   * @return int the number of data read.
   * @throws IOException
   */
  public int read(byte[] bytes,int offset,int len) throws IOException
  {
    return api.readRemote(getHandle(),bytes,offset,len);
  }

  /**
   * Write data to the current position of the accessed file.
   * @param bytes byte[] data buffer of the data to write.
   * @param offset int offset position of the data in the data buffer.
   * @param len int length of the data to write
   * @throws IOException
   */
  public void write(byte[] bytes,int offset,int len)throws IOException
  {
    // Fewer bytes written than requested counts as a failure.
    if(api.writeRemote(getHandle(),bytes,offset,len)!=len)
      throw new IOException("Failed to write data.");
  }

  /**
   * The length of the file.
   * @return long the length of the file.
   * @throws IOException
   */
  public long length()throws IOException
  {
    long length=api.lengthRemote(getHandle());
    if(length<0)
      throw new IOException("Failed to know file length.");
    return length;
  }

  /**
   * Set/Change the length of the file.
   * @param newLength long the new length of the file.
   * @throws IOException
   */
  public void setLength(long newLength)throws IOException
  {
    // The length is changed through testRangeLock, and a false result is a failure.
    if(!api.testRangeLock(getHandle(),newLength))
      throw new IOException("Failed to set file length.");
  }

  /**
   * Lock a region of the file for usage.
   * @param position long
   * @param length long
   * @param shared boolean
   * @param timeout long
   * @return boolean successful
   * @throws IOException
   */
  public boolean lockRegion(long position,long length,boolean shared,long timeout)
		  throws IOException
  {
    // One immediate attempt is made. After that, retries come every 5 ms, so a timeout of 1000
    // gives up to 200 retries. A negative timeout makes no retries.
    if(api.lockRangeRemote(getHandle(),position,length,shared))
      return true;
    else
    {
      if(timeout==0)
        timeout=1000;

      while(timeout>0)
      {
        timeout-=5;
        try
        {
          // An interruption is ignored and retrying goes on.
          Thread.sleep(5);
        }
        catch(InterruptedException ex)
        {
        }

        if(api.lockRangeRemote(getHandle(),position,length,shared))
          return true;
      }
      return false;
    }
  }

  /**
   * Try to lock a region of the file for usage.
   * @param position long
   * @param length long
   * @param shared boolean
   * @return boolean successful
   * @throws IOException
   */
  public boolean tryLockRegion(long position,long length,boolean shared)
		  throws IOException
  {
    // This is a single attempt with no waiting.
    return api.lockRangeRemote(getHandle(),position,length,shared);
  }

  /**
   * Unlock a region of the file for usage.
   * @param position long
   * @param length long
   * @return boolean successful?
   * @throws IOException
   */
  public boolean unlockRegion(long position,long length)
		  throws IOException
  {
    return api.unlockRangeRemote(getHandle(),position,length);
  }
}
