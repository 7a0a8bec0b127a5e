package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Use a JNI file to access database files.
 */
public class NativeRandomAccessFile extends FileAccess
{
  /**
   * The only key is used by mutex.
   */
  private Semaphore gate=null;

  /**
   * The raw file object to access.
   */
  private File file=null;

  /**
   * The file name of the file object.
   */
  private String fileName=null;

  /**
   * Last/Current open mode.
   */
  private int mode=6;

  /**
   * A JNI file object.
   */
  private JNIFile jniFile=null;

  /**
   * Find the java access mode from an open mode code.
   * @param mode the open mode code.
   * @return String("w"/"rw"/"r") open mode
   */
  private static String accessMode(int mode)
  {
    // Modes 0 and 2 map to "w", modes 1 and 3 map to "rw", and every other code, including the
    // default 6, maps to "r".
    switch(mode)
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

  /**
   * Creating the file cell.
   * @param f File the file object to be accessed.
   * @param m int the open mode.
   * @throws SQLException
   */
  public NativeRandomAccessFile(File f,int m) throws SQLException
  {
    this(f,m,0);
  }

  /**
   * Creating the file cell.
   * @param f File the file object to be accessed.
   * @param m int the open mode.
   * @param timeout int the timeout of the access mutex.
   */
  public NativeRandomAccessFile(File f,int m,int timeout) throws SQLException
  {
    // gate is created last. If opening throws, toSqlException runs closeFile and the object is
    // left closed.
    try
    {
      file=f;
      fileName=f.getName();
      mode=m;
      jniFile=new JNIFile(f,mode);
      // A single permit lets only one file operation run at a time. timeout bounds the wait in
      // acquire.
      gate=new Semaphore(1,timeout);
    }
    catch(IOException ioe)
    {
      throw toSqlException(ioe);
    }
  }

  /**
   * Acquire a mutex of file operation.
   * @throws SQLException
   */
  protected void ensureOpen() throws SQLException
  {
    // gate is null after closeFile, so any use after close or after an I/O error fails here with
    // state 393216.
    Semaphore g=gate;
    if(g==null)
    {
      String errMsg="Failed to access file "+fileName+" for it has been closed.";
      throw SQLState.SQLException(errMsg,393216);
    }
    try
    {
      g.acquire();
    }
    catch(InterruptedException te)
    {
      // An interrupted wait is reported with state 721152.
      throw SQLState.SQLException(te.getMessage(),721152);
    }
    if(gate==null)
    {
      g.release();
      throw SQLState.SQLException("Failed to access file "+fileName+" for it has been closed.",393216);
    }
  }

  /**
   * Release a mutex of file operation.
   */
  protected void release()
  {
    // The check is needed because an operation that closed the file has already dropped the gate.
    if(gate!=null)
      gate.release();
  }

  /**
   * Converting a SQL exception from a java IO exception and closing the file.
   * @param ioe IOException
   * @return SQLException
   */
  private SQLException toSqlException(IOException ioe)
  {
    // Converting also closes the file, so after any I/O error this object is unusable. A failure
    // while closing is chained to the returned exception.
    SQLException se=SQLState.SQLException(ioe.toString(),393216);
    try
    {
      closeFile();
    }
    catch(SQLException e)
    {
      se.setNextException(e);
    }
    return se;
  }

  protected void finalize() throws SQLException
  {
    closeFile();
  }

  /**
   * Shutdown the physical file access.
   * @throws SQLException
   */
  private void closeFile() throws SQLException
  {
    try
    {
      // The null check lets closeFile run more than once.
      if(jniFile!=null)
        jniFile.close();
    }
    catch(IOException ioe)
    {
      throw SQLState.SQLException(ioe.toString(),393216);
    }
    finally
    {
      Semaphore g=gate;
      // The fields are cleared even when close throws, which marks the object closed.
      jniFile=null;
      file=null;
      gate=null;
      if(g!=null)
        g.release();
    }
  }

  /**
   * Reopen the file in a mode covering the requested one if the current
   * mode doesn't cover it.
   * @param m int requested open mode.
   * @return boolean was the file reopened?
   * @throws SQLException
   */
  public boolean hasRecord(int m) throws SQLException
  {
    // Modes 0 and 2 are write modes, 1 and 3 are read-write modes, and all others are read modes.
    // A read-write mode is never reopened.
    if(mode==m)
      return false;
    switch(mode)
    {
      case 0:
      case 2:
      {
        switch(m)
        {
          case 0:
          case 1:
          case 2:
          case 3:break;
          case 5:
          case 6:{
            // The file is opened for writing and now needs reading, so it is reopened read-write
            // instead of switching modes.
            allocate(m=3);
            return true;
          }
          default:
          {
            allocate(m);
            return true;
          }
        }
        break;
      }
      case 1:
      case 3:break;
      default:
      {
        switch(m)
        {
          case 0:
          case 1:
          case 2:
          case 3:{
            // The file is opened for reading and now needs writing, so it is reopened read-write.
            allocate(m=3);
            return true;
          }
          case 5:
          case 6:break;
          default:
          {
            allocate(m);
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Reopen the file in a new open mode.
   * @param m int New open mode.
   * @throws SQLException
   */
  public void allocate(int m) throws SQLException
  {
    // An unchanged mode returns without taking the gate.
    if(mode==m)
      return;
    ensureOpen();

    try
    {
      jniFile.close();
      // The field is cleared before reopening. If the new open throws, closeFile then does not
      // close the old handle a second time.
      jniFile=null;
      jniFile=new JNIFile(file,m);
      // mode is updated only after the new handle opened successfully.
      mode=m;
    }
    catch(IOException ioe)
    {
      throw toSqlException(ioe);
    }
    release();
  }

  /**
   * Seek a given position in the accessed file.
   * @param pos long the offset position.
   * @throws SQLException
   */
  public void seek(long pos) throws SQLException
  {
    // seek, read and write take no gate themselves. The main operations below call them between
    // ensureOpen and release, so the file pointer cannot move between seek and transfer.
    try
    {
      jniFile.seek(pos);
    }
    catch(IOException ioe)
    {
      throw toSqlException(ioe);
    }
  }

  /**
   * Read data from the current position of the accessed file.
   * @param bytes byte[] data buffer to save data read from file.
   * @param offset int offset position to save data in the data buffer.
   * @param len int length of the data to read
   * @return int the number of data read.
   * @throws SQLException
   */
  public int read(byte[] bytes,int offset,int len) throws SQLException
  {
    try
    {
      return jniFile.read(bytes,offset,len);
    }
    catch(IOException ioe)
    {
      throw toSqlException(ioe);
    }
  }

  /**
   * Write data to the current position of the accessed file.
   * @param bytes byte[] data buffer of the data to write.
   * @param offset int offset position of the data in the data buffer.
   * @param len int length of the data to write
   * @throws SQLException
   */
  public void write(byte[] bytes,int offset,int len) throws SQLException
  {
    try
    {
      jniFile.write(bytes,offset,len);
    }
    catch(IOException ioe)
    {
      throw toSqlException(ioe);
    }
  }

  /**
   * Set the length of the file.
   * @param newLength long the new length of the file.
   * @throws SQLException
   */
  private void setLength(long newLength) throws SQLException
  {
    try
    {
      jniFile.setLength(newLength);
    }
    catch(IOException ioe)
    {
      throw toSqlException(ioe);
    }
  }

  /**
   * The length of the file.
   * @return long the length of the file.
   * @throws SQLException
   */
  private long length() throws SQLException
  {
    try
    {
      return jniFile.length();
    }
    catch(IOException ioe)
    {
      throw toSqlException(ioe);
    }
  }

  // *************************************************************************
  // Main Operations.
  //**************************************************************************

  /**
   * Read a block of data from a position of the accessed file.
   * @param pos long position of the data to be read.
   * @param data byte[] data buffer for the data read.
   * @param offset int the offset position of the data to be read in the data buffer.
   * @param nom int the number of data to be read.
   * @return int the actually number of data read.
   * @throws SQLException
   */
  public int readAt(long pos,byte[] data,int offset,int nom) throws SQLException
  {
    ensureOpen();
    seek(pos);
    int readBytes=read(data,offset,nom);
    release();
    return readBytes;
  }

  /**
   * Write a block of data to a position of the accessed file.
   * @param pos long position of the data to be written.
   * @param data byte[] data buffer of the data to be written.
   * @param offset int the offset position of the data to be written in the buffer.
   * @param nom int the length of the data to be written.
   * @throws SQLException
   */
  public void writeAt(long pos,byte[] data,int offset,int nom) throws SQLException
  {
    ensureOpen();
    seek(pos);
    write(data,offset,nom);
    release();
  }

  /**
   * Read a byte value from a position of the accessed file.
   * @param position long position of the data to be read.
   * @return byte the data read.
   * @throws SQLException
   */
  public final byte readByteAt(long position) throws SQLException
  {
    ensureOpen();
    seek(position);
    try
    {
      return readByte();
    }
    finally
    {
      release();
    }
  }

  /**
   * Write a byte value to a position of the accessed file.
   * @param position long position of the data to be written.
   * @param value int the data to write.
   * @throws SQLException
   */
  public final void writeByteAt(long position,int value) throws SQLException
  {
    ensureOpen();
    seek(position);
    writeByte(value);
    release();
  }

  /**
   * Read a key-value pair from a position of the accessed file.
   * @param position long position of the data to be read.
   * @param key byte[] the key read.
   * @param value byte[] the value read.
   * @throws SQLException
   */
  public void readEntry(long position,byte[] key,byte[] value) throws SQLException
  {
    ensureOpen();
    seek(position);
    // The key and the value are read back to back. The byte counts returned are not checked.
    read(key,0,key.length);
    read(value,0,value.length);
    release();
  }

  /**
   * Write a key-value pair to a position of the accessed file.
   * @param position long position of the data to be written
   * @param key byte[] the key to write.
   * @param data byte[] the value to write.
   * @throws SQLException
   */
  public void writeEntry(long position,byte[] key,byte[] data) throws SQLException
  {
    ensureOpen();
    seek(position);
    write(key,0,key.length);
    write(data,0,data.length);
    release();
  }

  /**
   * Write an numeric value to a position of the accessed file.
   * @param position long position of the data to be written.
   * @param value int the data value to write.
   * @throws SQLException
   */
  public void writeIntAt(long position,int value) throws SQLException
  {
    ensureOpen();
    seek(position);
    writeInt(value);
    release();
  }

  /**
   * Write a key-value pair to a position of the accessed file.
   * @param position long position to write data to.
   * @param key int the key to write.
   * @param length int the data length(item number) to write.
   * @param data byte[] the value to write.
   * @throws SQLException
   */
  public void writeRecord(long position,int key,int length,byte[] data)
    throws SQLException
  {
    ensureOpen();
    seek(position);
    // The layout is an int key, an int length, then the data bytes.
    writeInt(key);
    writeInt(length);
    write(data,0,data.length);
    release();
  }

  /**
   * Write a value followed by a fill byte to a position of the accessed file.
   * @param position long position to write data to.
   * @param data byte[] the data buffer of the value to write.
   * @param fill byte the fill-up character.
   * @throws SQLException
   */
  public void writeFill(long position,byte[] data,byte fill) throws SQLException
  {
    ensureOpen();
    seek(position);
    write(data,0,data.length);
    // Exactly one fill byte follows the data.
    writeByte(fill);
    release();
  }

  /**
   * Close the accessed file.
   * @throws SQLException
   */
  public void flush() throws SQLException
  {
    ensureOpen();
    // This closes the file. gate is null afterwards, so release does nothing and later calls fail
    // in ensureOpen.
    closeFile();
    release();
  }

  /**
   * Set the length of the file.
   * @param newLength long the new length of the file.
   * @throws SQLException
   */
  public void truncate(long newLength) throws SQLException
  {
    ensureOpen();
    setLength(newLength);
    release();
  }

  /**
   * The length of the file.
   * @return long the length of the file.
   * @throws SQLException
   */
  public long size() throws SQLException
  {
    ensureOpen();
    try
    {
      return length();
    }
    finally
    {
      release();
    }
  }

  /**
   * Lock a region of the file, waiting up to a timeout.
   * @param position long
   * @param size long
   * @param shared boolean
   * @param timeout int
   * @return LockRegion
   * @throws SQLException
   */
  public LockRegion lockRange(long position,long size,
    boolean shared,int timeout) throws SQLException
  {
    ensureOpen();
    try
    {
      // A failure to lock within the timeout throws. A success returns a LockRegion tied to this
      // file and range.
      if(!jniFile.lock(position,size,shared,timeout))
      {
        String errMsg="Failed to lock the data region["+position+","+
          (position+size)+"] of "+fileName;
        throw SQLState.SQLException(errMsg,393216);
      }
      else
        return new LockRegion(this,position,size,shared);
    }
    catch(IOException ioe)
    {
      throw toSqlException(ioe);
    }
    finally
    {
      release();
    }
  }

  /**
   * Try to lock a region of the file for usage.
   * @param position long
   * @param size long
   * @param shared boolean
   * @return LockRegion or null if the region couldn't be locked.
   * @throws SQLException
   */
  public LockRegion lockRegion(long position,long size,boolean shared) throws SQLException
  {
    ensureOpen();
    try
    {
      // This makes one attempt without waiting and returns null when the region is taken.
      if(!jniFile.tryLock(position,size,shared))
        return null;
      else
        return new LockRegion(this,position,size,shared);
    }
    catch(IOException ioe)
    {
      throw toSqlException(ioe);
    }
    finally
    {
      release();
    }
  }

  /**
   * Unlock the file for the release of the lock it acquired before.
   * @param position long
   * @param size long
   * @throws SQLException
   */
  protected boolean unlockRange(long position,long size) throws SQLException
  {
    ensureOpen();
    try
    {
      return jniFile.unlock(position,size);
    }
    catch(IOException ioe)
    {
      throw toSqlException(ioe);
    }
    finally
    {
      release();
    }
  }

  /**
   * Try to lock and unlock a region of the file for usage.
   * @param position long
   * @param size long
   * @param shared boolean
   * @param timeout int
   * @return boolean true if the region couldn't be locked.
   * @throws SQLException
   */
  public boolean tryLockRange(long position,long size,boolean shared,int timeout)
    throws SQLException
  {
    ensureOpen();
    try
    {
      // The result is inverted: true means the lock could not be obtained. On success the region
      // is unlocked at once, so this only probes.
      if(!jniFile.lock(position,size,shared,timeout))
        return true;
      else
      {
        jniFile.unlock(position,size);
        return false;
      }
    }
    catch(IOException ioe)
    {
      throw toSqlException(ioe);
    }
    finally
    {
      release();
    }
  }

  /**
   * Does nothing for this file type.
   * @throws SQLException
   */
  public void close() throws SQLException
  {
  }

}
