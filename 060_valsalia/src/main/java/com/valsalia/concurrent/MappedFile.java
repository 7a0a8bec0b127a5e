/*
 * Reads and writes a local file through a RandomAccessFile, serving reads from a memory-mapped
 * window of at most mapSize bytes that starts at a multiple of mapSize and is remapped when a read
 * falls outside it. mapOffset, mapLength and mappedBuffer describe that window and are reset when
 * the file is cut across it or reopened for a new mode. filePointer is a logical position kept
 * apart from the RandomAccessFile pointer and handed to readAt and writeAt. Region locks live in a
 * LockManager keyed by region start, and the lock calls report a closed file once raf is null.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * MappedFile is a LockedFile with a single RandomAccessFile handle to its
 * physical file. Reads and writes go through a memory-mapped region of the
 * file where possible.
 */
class MappedFile extends LockedFile
{
  private File file = null;
  private RandomAccessFile raf = null;
  private MappedByteBuffer mappedBuffer = null;
  private long mapOffset = 0;
  private int mapLength = 0;
  private long filePointer = 0;
  private int mapSize;
  private LockManager regionLocks = null;

  // Maps an open mode to a RandomAccessFile access mode.
  private static String accessMode(int mode)
  {
    // Modes 0 to 3 open the file writable with synchronous writes; any other mode opens it
    // read-only, and mapMode follows the same split.
    switch (mode)
    {
      case 0:
      case 1:
      case 2:
      case 3:
        return "rws";
      default:
        return "r";
    }
  }

  private static FileChannel.MapMode mapMode(int mode)
  {
    switch (mode)
    {
      case 0:
      case 1:
      case 2:
      case 3:
        return FileChannel.MapMode.READ_WRITE;
      default:
        return FileChannel.MapMode.READ_ONLY;
    }
  }

  public MappedFile(File file, int mode, int mapSize, int extra)
    throws SQLException
  {
    super(file.getName(), mode, extra);
    this.file = file;
    this.mapSize = mapSize;
    try
    {
      raf = new RandomAccessFile(file, accessMode(mode));
      regionLocks = new LockManager();
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  public void close() throws SQLException
  {
    try
    {
      // raf is closed under the lock and set to null even if close throws; the outer finally then
      // drops the other references.
      synchronized(lock)
      {
        if (raf != null)
          try
          {
            raf.close();
          }
          finally
          {
            raf = null;
          }
      }
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
    finally
    {
      file = null;
      latch = null;
      regionLocks = null;
      mappedBuffer = null;
    }
  }

  protected void applyMode(int mode) throws SQLException
  {
    if (this.mode == mode)
    {
      return;
    }
    acquire();
    try
    {
      synchronized(lock)
      {
        // the old mapping was made for the previous mode
        mappedBuffer = null;
        mapOffset = 0;
        mapLength = 0;
        // The file is reopened with the access mode for the new mode; this.mode changes only after
        // the reopen succeeds.
        raf.close();
        raf = null;
        raf = new RandomAccessFile(file, accessMode(mode));
      }
      this.mode = mode;
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
    finally
    {
      release();
    }
  }

  public void seek(long position) throws SQLException
  {
    // Only the logical pointer moves; the RandomAccessFile pointer is set in readAt or writeAt
    // when they bypass the mapping.
    filePointer = position;
  }

  public int read(byte[] bytes, int start, int length) throws SQLException
  {
    int result = readAt(filePointer, bytes, start, length);
    // A result of -1 at end of file leaves the pointer where it was.
    if (result > 0)
    {
      filePointer += result;
    }
    return result;
  }

  public void write(byte[] bytes, int start, int length) throws SQLException
  {
    writeAt(filePointer, bytes, start, length);
    filePointer += length;
  }

  public void setLength(long length) throws SQLException
  {
    // A cut before the end of the region leaves the mapping invalid, so it is dropped.
    if (mapOffset + mapLength > length)
    {
      mapOffset = 0;
      mapLength = 0;
      // the old mapping no longer matches mapOffset
      mappedBuffer = null;
    }
    try
    {
      FileUtils.setLength(raf, length);
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  public long length() throws SQLException
  {
    try
    {
      return raf.length();
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  private int readAt(long offset, byte[] buffer, int start, int length)
    throws SQLException
  {
    int offsetIntoMap = (int) (offset - mapOffset);

    // Reads longer than a window, and reads at offset 0 while a later window is mapped, go
    // straight to the RandomAccessFile.
    if ((offset == 0 && offsetIntoMap < 0) || length > mapSize)
    {
      try
      {
        raf.seek(offset);
        return raf.read(buffer, start, length);
      }
      catch (IOException ioe)
      {
        throw toSQLException(ioe);
      }
    }

    boolean needhead = true;
    if (offsetIntoMap < 0 || offsetIntoMap >= mapLength)
    {
      // Example with mapSize 4096 and offset 10000: the window starts at 8192 and the read begins
      // 1808 bytes into it.
      long newOffset = (offset / mapSize) * mapSize;
      mapRegion(newOffset);
      mapOffset = newOffset;
      offsetIntoMap = (int) (offset - mapOffset);
      // An offset at or past the end of the file yields -1.
      if (mapLength < 0 || offsetIntoMap >= mapLength)
      {
        return -1;
      }
      // a region shorter than mapSize reaches the end of the file
      needhead = mapLength >= mapSize;
    }

    int len = mapLength - offsetIntoMap;
    if (len >= length)
    {
      len = length;
    }
    mappedBuffer.position(offsetIntoMap);
    mappedBuffer.get(buffer, start, len);
    // A full-size window may be followed by more file, so the rest of the request is read from the
    // next window by recursion.
    if (len < length && needhead)
    {
      int more = readAt(mapOffset + mapLength, buffer, start + len, length - len);
      if (more > 0)
      {
        len += more;
      }
    }
    return len;
  }

  private void writeAt(long offset, byte[] buffer, int start, int length)
    throws SQLException
  {
    int offsetIntoMap = (int) (offset - mapOffset);
    // Example: with mapLength 4096, a write of 200 bytes at offsetIntoMap 4000 would exceed the
    // capacity, so it goes to the RandomAccessFile.
    if (mappedBuffer == null || // nothing mapped yet
        offsetIntoMap < 0 || // out of range
        offsetIntoMap > mapLength || // gap between writing position and mapLength
        mappedBuffer.capacity() < (offsetIntoMap + length)) // impossible (logically) to contain the writing data.
    {
      try
      {
        raf.seek(offset);
        raf.write(buffer, start, length);
      }
      catch (IOException ioe)
      {
        throw toSQLException(ioe);
      }
      // don't change mapLength here!
    }
    else
    {
      mappedBuffer.position(offsetIntoMap);
      mappedBuffer.put(buffer, start, length);
      if (offsetIntoMap + length > mapLength)
      {
        mapLength = offsetIntoMap + length;
      }
    }
  }

  private void mapRegion(long offset) throws SQLException
  {
    try
    {
      FileChannel channel = raf.getChannel();
      FileChannel.MapMode mapmode = mapMode(mode);
      mapOffset = offset;
      // At or past the end there is nothing to map; mapOffset is still set to the offset.
      if (channel.size() < offset)
      {
        // nothing to map past the end of the file
        mapLength = 0;
        mappedBuffer = null;
        return;
      }
      long remaining = channel.size() - offset;
      // Example: file size 10000, mapSize 4096, offset 8192 gives a window of 1808 bytes.
      mapLength = remaining > mapSize ? mapSize : (int) remaining;
      mappedBuffer = channel.map(mapmode, mapOffset, mapLength);
    }
    catch (IOException ioe)
    {
      throw toSQLException(ioe);
    }
  }

  public LockHandle lockRegion(Object owner, long start, long length,
              boolean readonly, int timeout) throws SQLException
  {
    synchronized (lock)
    {
      if (raf == null)
        throw SQLState.SQLException("Failed to access file " + fileName
            + " for it has been closed.", 393216);
    }

    try
    {
      // The lock is keyed by start only; length and readonly are only stored in the RegionHandle.
      // A NullPointerException from regionLocks cleared by a concurrent close is reported as a
      // closed file.
      if (!regionLocks.acquire(start, timeout))
      {
        throw SQLState.SQLException("Failed to lock the data region[" + start
            + "," + (start + length) + "] of " + fileName,
            721152);
      }
      return new RegionHandle(owner, this, start, length, readonly);
    }
    catch (NullPointerException npe)
    {
      throw SQLState.SQLException("Failed to access file " + fileName
          + " for it has been closed.", 393216);
    }
  }

  protected void unlockRegion(long start, long length) throws SQLException
  {
    synchronized (lock)
    {
      if (raf == null)
        throw SQLState.SQLException("Failed to access file " + fileName
            + " for it has been closed.", 393216);
      // Releases by start, matching the key used in lockRegion.
      regionLocks.release(start);
    }
  }

  public boolean isLocked(long start, long length, boolean readonly)
    throws SQLException
  {
    synchronized (lock)
    {
      if (raf != null)
      {
        return regionLocks.isLocked(start);
      }
      throw SQLState.SQLException("Failed to access file " + fileName
          + " for it has been closed.", 393216);
    }
  }
}
