/*
 * Gives positioned file access that reads, and where possible writes, through one memory-mapped
 * window of at most regionSize bytes over a RandomAccessFile. When a read position falls outside
 * the window, the window is remapped to the region-aligned block holding it. Writes go into the
 * window only when they fit inside it, and otherwise straight to the file. mapOffset, mappedLength
 * and mappedBuffer describe the current window and are reset when the file is reopened or
 * truncated below it. Region locks go to a LockManager keyed by start position and fail once the
 * file is closed.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedFileAccess extends ManagedFile {
  private File file = null;
  private RandomAccessFile raf = null;
  private MappedByteBuffer mappedBuffer = null;
  private long mapOffset = 0L;
  private int mappedLength = 0;
  private long position = 0L;
  private int regionSize;
  private LockManager lockManager = null;

  public MappedFileAccess(File file, int mode, int regionSize, int maxMapUsers) throws SQLException {
    super(file.getName(), mode, maxMapUsers);
    this.file = file;
    this.regionSize = regionSize;
    try {
      this.raf = new RandomAccessFile(file, getFileMode(mode));
      this.lockManager = new LockManager();
    }
    catch (IOException e) {
      throw wrapIoError(e);
    }
  }

  /**
   * Modes 0 to 3 open with "rws", so content and metadata updates are written synchronously; any
   * other mode is read-only.
   */
  private static String getFileMode(int mode) {
    switch (mode) { case 0: case 1:
      case 2:
      case 3:
        return "rws";
    } return "r";
  }

  private static FileChannel.MapMode getMapMode(int mode) {
    switch (mode) { case 0: case 1:
      case 2:
      case 3:
        return FileChannel.MapMode.READ_WRITE;
    }

    return FileChannel.MapMode.READ_ONLY;
  }

  protected void closeStream() throws SQLException {
    try {
      synchronized (this.lock) {
        if (this.raf != null)
          try {
            this.raf.close();
          } finally {
            this.raf = null;
          }
      }
    }
    catch (IOException e) {
      throw wrapIoError(e);
    } finally {
      // Cleared in finally so the object ends up closed even if closing the file fails.
      this.file = null;
      this.limiter = null;
      this.lockManager = null;
      this.mappedBuffer = null;
    }
  }

  /**
   * Reopens the file in the access mode for newMode and drops the mapping, so the next read maps
   * with the matching map mode; an unchanged mode does nothing.
   */
  public void setLength(int newMode) throws SQLException {
    if (this.mode == newMode) {
      return;
    }
    lock();
    try {
      synchronized (this.lock) {
        this.raf.close();
        this.raf = null;
        this.raf = new RandomAccessFile(this.file, getFileMode(newMode));
        this.mappedBuffer = null;
        this.mappedLength = 0;
      }
      this.mode = newMode;
    } catch (IOException e) {
      throw wrapIoError(e);
    } finally {
      unlock();
    }
  }

  public void seek(long pos) throws SQLException {
    this.position = pos;
  }

  public int read(byte[] data, int offset, int length) throws SQLException {
    int read = readAt(this.position, data, offset, length);
    if (read > 0) {
      this.position += read;
    }
    return read;
  }

  public void write(byte[] data, int offset, int length) throws SQLException {
    writeAt(this.position, data, offset, length);
    this.position += length;
  }

  protected void truncateImpl(long newSize) throws SQLException {
    // A window starting at or past the new size is discarded so the next read remaps.
    if (this.mapOffset >= newSize) {
      this.mapOffset = 0L;
      this.mappedLength = 0;
      this.mappedBuffer = null;
    }
    try {
      TempFileStore.setFileLength(this.raf, newSize);
    } catch (IOException e) {
      throw wrapIoError(e);
    }
  }

  protected long sizeImpl() throws SQLException {
    try {
      return this.raf.length();
    }
    catch (IOException e) {
      throw wrapIoError(e);
    }
  }

  private int readAt(long position, byte[] buffer, int offset, int length) throws SQLException {
    int index = (int)(position - this.mapOffset);

    // Large reads bypass the mapped region
    if ((position == 0L && index < 0) || length > this.regionSize) {
      try {
        this.raf.seek(position);
        return this.raf.read(buffer, offset, length);
      } catch (IOException e) {
        throw wrapIoError(e);
      }

    }

    boolean shouldRehap = true;
    if ((index < 0) || (index >= this.mappedLength)) {
      // With regionSize 65536 and a 100000-byte file, position 70000 maps offset 65536 with
      // mappedLength 34464 and index 4464.
      long page = position / this.regionSize * this.regionSize;
      mapRegion(page);
      this.mapOffset = page;
      index = (int)(position - this.mapOffset);
      // -1 when the position is at or beyond the end of the file.
      if ((this.mappedLength < 0) || (index >= this.mappedLength))
        return -1;
      // A window shorter than regionSize ends at end of file, so no continuation follows; an
      // already mapped window keeps the flag set, and its continuation past the end returns -1,
      // which is ignored.
      if (this.mappedLength < this.regionSize) {
        shouldRehap = false;
      }
    }
    int bytesRead = this.mappedLength - index;
    if (bytesRead >= length) {
      bytesRead = length;
    }
    this.mappedBuffer.position(index);
    this.mappedBuffer.get(buffer, offset, bytesRead);
    if ((bytesRead < length) && (shouldRehap)) {
      // The remainder is read from the next region, starting where this window ends.
      int continued = readAt(this.mapOffset + this.mappedLength, buffer, offset + bytesRead, length - bytesRead);
      if (continued > 0) {
        bytesRead += continued;
      }
    }
    return bytesRead;
  }

  private void writeAt(long position, byte[] buffer, int offset, int length) throws SQLException {
    int index = (int)(position - this.mapOffset);

    // The mapped path needs an existing window, an index from 0 to mappedLength inclusive, and
    // enough capacity for the whole write.
    if ((index < 0) || (index > this.mappedLength) || (this.mappedBuffer == null) || (this.mappedBuffer.capacity() < index + length)) {
      try {
        this.raf.seek(position);
        this.raf.write(buffer, offset, length);
      } catch (IOException e) {
        throw wrapIoError(e);
      }
    }
    else {
      this.mappedBuffer.position(index);
      this.mappedBuffer.put(buffer, offset, length);
      if (index + length > this.mappedLength) {
        this.mappedLength = index + length;
      }
    }
  }

  private void mapRegion(long offset) throws SQLException {
    try {
      FileChannel channel = this.raf.getChannel();
      FileChannel.MapMode mode = getMapMode(this.mode);
      this.mapOffset = offset;
      // A negative length means offset lies past the end of the file, and the mapping is dropped.
      this.mappedLength = (int)Math.min(channel.size() - offset, this.regionSize);
      if (this.mappedLength < 0) {
        this.mappedBuffer = null;
        return;
      }
      this.mappedBuffer = channel.map(mode, this.mapOffset, this.mappedLength);
    } catch (IOException e) {
      throw wrapIoError(e);
    }
  }

  public LockHandle acquireLock(Object owner, long position, long length, boolean shared, int mode) throws SQLException {
    synchronized (this.lock) {
      if (this.raf == null) {
        throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(this.name).append(" for it has been closed.").toString(), 393216);
      }
    }

    try {
      // Only the start position and mode reach the lock manager; length appears only in the error
      // text.
      if (!this.lockManager.lockWithTimeout(position, mode)) {
        throw SQLState.SQLException(new StringBuffer().append("Failed to lock the data region[").append(position).append(",").append(position + length).append("] of ").append(this.name).toString(), 721152);
      }

      return new LockedRegion(owner, this, position, length, shared);
    }
    catch (NullPointerException npe) {
      throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(this.name).append(" for it has been closed.").toString(), 393216);
    }
  }

  protected void unlockRange(long position, long length) throws SQLException {
    synchronized (this.lock) {
      if (this.raf == null) {
        throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(this.name).append(" for it has been closed.").toString(), 393216);
      }

      this.lockManager.unlock(position);
    }
  }

  public boolean tryLock(long position, long length, boolean sharing) throws SQLException {
    synchronized (this.lock) {
      if (this.raf == null) {
        throw SQLState.SQLException(new StringBuffer().append("Failed to access file ").append(this.name).append(" for it has been closed.").toString(), 393216);
      }

      // Returns removeLock's result for the region's start position.
      return this.lockManager.removeLock(position);
    }
  }
}
