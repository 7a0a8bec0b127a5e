package com.valsalia.concurrent;

import java.io.File;
import java.sql.SQLException;

/**
 * A simple read/write buffer for file access.<p>
 * The implementation uses a default buffer size of 4096 bytes and
 * a 32,768 byte private write buffer. Data that does not fit in memory
 * is written to a temp file.
 *
 */

public class TempFileBuffer extends FileAccessor {
  private StorageConfig manager;
  private AbstractByteStore tempFile= null;
  private byte[] buffer, writeBuffer;
  private int bufferOffset;
  private int bufferLength;
  private int memoryLimit;
  private long bufferStart= -1;
  private long validEnd = -1;
  private boolean dirty= false;
  private byte[] dirtyBuffer= null;
  private long dirtyStart= -1,dirtyEnd= -1;

  public TempFileBuffer(StorageConfig manager) {
    this.manager = manager;
  }

  /**
   * Only this constructor allocates the 4096-byte main buffer; the other leaves it null.
   */
  public TempFileBuffer(StorageConfig manager, int memoryLimit) {
    this(manager);
    this.memoryLimit = memoryLimit;
    setBuffer(new byte[4096], 0, 4096);
  }

  /**
   * Positions of -1 mark that nothing is buffered or pending yet.
   */
  public void setBuffer(byte[] buffer, int offset, int length) {
    this.dirtyEnd = -1;
    this.dirtyStart = -1;
    this.validEnd = -1;
    this.bufferStart = -1;
    this.buffer = buffer;
    this.bufferOffset = offset;
    this.bufferLength = length;
  }

  protected void finalize() {
    close();
  }

  public void close() {
    if (tempFile != null) {
      // The temp file is closed and cleared under the manager's lock, the same lock size and seek
      // use.
      synchronized(manager) {
    	// The file is taken before close so it can still be deleted after the reference is
    	// dropped.
    	File f = tempFile.getFile();
        try {
          tempFile.close();
        }catch (SQLException e) {
        }
        tempFile = null;
        if (f != null)  f.delete();
      }
    }
    manager = null;
    buffer = null;
  }

  public File getFile() {
    return tempFile == null ? null : tempFile.getFile();
  }

  /**
   * The dirty range is inclusive and held in one place. In the write buffer, index 0 is
   * dirtyStart; in the main buffer, it sits at dirtyStart - bufferStart. For example, dirtyStart
   * 100 and dirtyEnd 149 write 50 bytes.
   */
  public void flushDirty() throws SQLException {
    if (dirty) {
      // The temp file is created on the first flush.
      if (tempFile == null)
        tempFile = FileFactory.openTempStream("TMPDB", manager);
      if (dirtyBuffer == writeBuffer) {
        tempFile.writeBytesAt(dirtyStart, dirtyBuffer, 0, (int) (dirtyEnd - dirtyStart) + 1);
      }
      else
        tempFile.writeBytesAt(dirtyStart, buffer, bufferOffset + (int) (dirtyStart - bufferStart), (int) (dirtyEnd - dirtyStart) + 1);
      dirty= false;
    }
  }

  /**
   * The size is either the length of the temp file
   * if it exists - or if temp file is null - the size of the
   * dirty session
   * @throws SQLException 
   */
  public long size() throws SQLException {
    long result= 0;
    synchronized(manager) {
      if (tempFile != null)
        result= tempFile.getLength();
    }
    if (dirty) {
      // this part takes care of the case where tempFile=null
      // and the writes have been pending
      if (dirtyEnd + 1 > result)
        result= dirtyEnd + 1;
    }
    return result;
  }

  /**
   * Cuts the data back to the given length; below the buffer length
   * the temp file is dropped when the buffer holds all bytes before
   * that length, otherwise it is truncated.
   */
  public void seek(long pos) throws SQLException {
    // Below the buffer length, a dirty range that starts at or after pos is dropped, and one that
    // crosses pos is cut. For example, pos 10 with dirtyEnd 20 gives dirtyEnd 9.
    if (pos < bufferLength) {
      if (dirty) {
        if (dirtyStart + 1 > pos)
          dirty= false;
        else if (dirtyEnd + 1 > pos)
          dirtyEnd= pos - 1;
      }
      if (validEnd + 1 > pos)
        validEnd= pos - 1;
      synchronized(manager) {
        if (tempFile != null) {
          if (bufferStart != 0 || validEnd + 1 < pos)
            tempFile.truncateAt(pos);
          else {
            File f = tempFile.getFile();
            tempFile.close();
            tempFile= null;
            if (f != null)  f.delete();
          }
        }
      }
    }
    else {
      // Pending bytes are flushed first so the truncation covers them too.
      flushDirty();
      if (tempFile != null)
        tempFile.truncateAt(pos);
    }
  }

  /**
   * Writes first into the main buffer, growing it while the memory limit
   * allows; otherwise into the 32K write buffer. Whatever does not fit is
   * flushed to the temp file and written again.
   * @throws SQLException 
   */
  public synchronized void write(long pos, byte[] data, int srcOffset, int length)
      throws SQLException {
    
      // The first write anchors the main buffer at pos; an empty first write is ignored.
      if (bufferStart < 0) {
        if (length <= 0)
          return;
        validEnd = pos;
        bufferStart = pos;
      }
      // The main buffer only takes writes that start inside or directly after its valid data, so
      // it never holds gaps.
      if ((pos >= bufferStart) && (pos <= validEnd + 1)) {
        // Only one buffer can hold the dirty range, so pending write-buffer data goes out first.
        if (dirty && dirtyBuffer == writeBuffer)
          flushDirty();
        long newEnd= pos - bufferStart + length;
        // Growth slack is 0x2000 bytes, or 0x8000 for writes over 0x800. For example, newEnd 5000
        // grows the buffer to 13192 if memoryLimit allows.
        int expand = 0x2000;
        if (length > 0x800)
          expand= expand << 2;
        if (bufferLength < newEnd && memoryLimit >= newEnd + expand) {
          buffer = com.dorlafen.global.ArrayUtil.copyRange(buffer, 0, bufferLength, (int) newEnd + expand);
          dirtyBuffer= buffer;
          bufferLength= buffer.length;
        }
        // remainder is the overflow past the buffer end. For example, newEnd 5000 with
        // bufferLength 4096 carries 904 bytes over.
        int remainder= (int) (newEnd - bufferLength);
        if (remainder > 0)
          length-= remainder;
        if (length > 0) {
          System.arraycopy(data, srcOffset, buffer, bufferOffset + (int) (pos - bufferStart), length);
          if (pos + length - 1 > validEnd)
            validEnd = pos + length - 1;
          if (dirty) {
            // The dirty range grows to cover the new bytes; any gap lies in the valid buffer.
            if (pos < dirtyStart)
              dirtyStart= pos;
            if (dirtyEnd + 1 < pos + length)
              dirtyEnd= pos + length - 1;
          }
          else {
            dirtyStart= pos;
            dirtyEnd= pos + length - 1;
            dirtyBuffer= buffer;
            dirty= true;
          }
        }
        if (remainder <= 0)
          return;
        // continue with the part that did not fit
        pos += length;
        srcOffset += length;
        length = remainder;
      }
  
    // Dirty data in the main buffer is flushed before the write buffer takes over.
    if (dirty && dirtyBuffer != writeBuffer)
      flushDirty();
    // With nothing pending, the write buffer is anchored at pos.
    if (! dirty) {
      dirtyEnd= pos;
      dirtyStart= pos;
    }
    // The 32 KB write buffer also only accepts contiguous writes.
    if (pos >= dirtyStart && pos <= dirtyEnd + 1) {
      long newEnd= pos - dirtyStart + length;
      if (writeBuffer == null)
        writeBuffer= new byte[32 * 1024];
      int remainder= (int) (newEnd - writeBuffer.length);
      if (remainder > 0)
        length-= remainder;
      if (length > 0) {
        System.arraycopy(data, srcOffset, writeBuffer, (int) (pos - dirtyStart), length);
        if (pos + length - 1 > dirtyEnd)
          dirtyEnd= pos + length - 1;
        if (dirty) {
          if (pos >= dirtyStart && pos <= dirtyEnd + 1)
            if (dirtyEnd + 1 < pos + length)
              dirtyEnd= pos + length - 1;
        }
        else {
          dirtyStart= pos;
          dirtyEnd= pos + length - 1;
          dirtyBuffer= writeBuffer;
          dirty= true;
        }
      }
      if (remainder <= 0)
        return;
      // continue with the part that did not fit
      pos += length;
      srcOffset += length;
      length = remainder;
    }
    // flush and recursively re-evaluate
    flushDirty();
    write(pos, data, srcOffset, length);
  }

  public synchronized int read(final long position, final byte[] dest, final int srcOffset, final int toRead)
      throws SQLException {
    if (tempFile == null) {
      // Without a temp file, only bytes in the main buffer can be read; anything else returns -1.
      if ((position < bufferStart) || (position > validEnd)) {
        // fast path return
        return -1;
      }
    }
    else {
      if ((position < bufferStart) || (position + toRead - 1 > validEnd)) {
        // Pending writes overlapping the request are flushed so the file read sees them.
        if (dirty && (position + toRead > dirtyStart) && (position <= dirtyEnd)) {
          flushDirty();
        }
        if ((position < bufferStart) || (position > validEnd)) {
          if (dirty)
            flushDirty();
          // The first refill from the file ends in-memory growth. The buffer drops back to 4096
          // bytes and serves only as a read cache.
          if (memoryLimit > 0) {
            memoryLimit= -1;
            bufferLength= 0x1000;
            buffer= new byte[bufferLength];
          }
          // force buffer read
          final long start = (position / bufferLength) * bufferLength;
          int read =  tempFile.readRange(start, buffer, bufferOffset, bufferLength);
          bufferStart = start;
          validEnd = start + read -1;
          if ((position < bufferStart) || (position > validEnd)) {
            return -1;
          }
        }
      }
    }
    // was is the count of bytes buffered from position on. The rest is read recursively from
    // validEnd + 1, and a -1 there leaves a short count.
    int was = (int) ((validEnd - position) + 1);
    if (was >= toRead) {
      System.arraycopy(buffer, bufferOffset + (int) (position - bufferStart), dest, srcOffset, toRead);
      return toRead;
    }
  
    System.arraycopy(buffer, bufferOffset + (int) (position - bufferStart), dest, srcOffset, was);
    int added =  read(validEnd + 1, dest, srcOffset + was, toRead - was);
    if (added > 0) was+= added;
  
    return was;
  }

  /**
   * Ensures that the data is prefetched to the buffer
   * @throws SQLException 
   */
  public void prefetch(long position) throws SQLException {
    // Pending writes go to the file before any refill reads it.
    if (dirty) {
      flushDirty();
    }
    if ((position < bufferStart) || (position > validEnd)) {
      // force buffer read
      final long start = (position / bufferLength) * bufferLength;
      int read =  tempFile.readRange(start, buffer, bufferOffset, bufferLength);
      bufferStart = start;
      validEnd = start + read - 1;
    }
  }
}
