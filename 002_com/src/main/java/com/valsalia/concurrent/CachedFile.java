/*
 * Buffers bytes in a memory window over a temporary backing store, which is created only when
 * dirty data is first flushed. At most one dirty byte range (dirtyStart..dirtyEnd, inclusive) is
 * pending at a time, and dirtyBuffer records whether it lives in the window or in the separate
 * pending buffer. writeAt fills the window for writes that touch or extend it, and routes other
 * writes into the pending buffer. flushDirty copies the pending range to the backing store. readAt
 * and prefetch flush any dirty data that would be overwritten, then reload the window from the
 * backing store in windowSize-aligned blocks.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.collect.ArrayOps;

/**
 * 底层数据库功能
 */

public class CachedFile
    extends ArchiveData {

   /**
    * Options passed on to StorageFactory when the temporary backing store is first created.
    */
   private OpenOptions source;

  private ChunkBuffer backing = null;

  private byte[] window;

  private int windowOffset;

  private int windowSize;

  private int blockSize;

  /**
   * A value of -1 means the window holds no data; the first writeAt anchors both ends of the
   * window at its start position.
   */
  private long windowStart = -1; //	first position

  private long windowEnd = -1; //   last position

  /**
   * When true, the bytes dirtyStart..dirtyEnd held in dirtyBuffer have not yet reached the backing
   * store.
   */
  private boolean dirty = false;

  private byte[] dirtyBuffer = null;

  private long dirtyStart = -1;

  private long dirtyEnd = -1;

  /**
   * Allocated at 32768 bytes on the first write that misses the window; index 0 corresponds to
   * dirtyStart.
   */
  private byte[] pendingBuffer;

  public CachedFile(OpenOptions source) {
      this.source=source;
  }

  /**
   * blockSize caps how large writeAt may grow the window; the window starts at 4096 bytes.
   */
  public CachedFile(OpenOptions source, int blockSize) {
    this(source);
    this.blockSize = blockSize;
    setWindow(new byte[4096],0,4096);
  }

  /**
   * Resets every range marker to -1, so the new buffer is treated as holding no data.
   */
  public void setWindow(byte[] buffer, int offset, int bufSize) {
    this.dirtyEnd = -1;
    this.dirtyStart = -1;
    this.windowEnd = -1;
    this.windowStart = -1;
    this.window = buffer;
    this.windowOffset = offset;
    this.windowSize = bufSize;
  }

  protected void finalize() {
    release();
  }

  /**
   * Closes the backing store and ignores any SQLException from close; dirty bytes are not flushed
   * here.
   */
  public void release() {
    if(backing!=null){
        try{backing.close();}catch(SQLException e){}
        backing=null;
    }
    source=null;
    window=null;
  }

  /**
   * The source offset depends on where the dirty range lives. For example, with windowStart 4096,
   * dirtyStart 4100 and dirtyEnd 4109, 10 bytes are copied starting at window index windowOffset +
   * 4.
   */
  public void flushDirty() throws SQLException {
    if (!dirty) {
      return;
    }
    //flush dirty block to disk file
    if(backing==null)
      backing=StorageFactory.createTempBuffer("HXTT", source);
    if (dirtyBuffer == pendingBuffer) {
      backing.writeRange(dirtyStart, dirtyBuffer, 0,
                      (int) (dirtyEnd - dirtyStart) + 1);
    }
    else {
      backing.writeRange(dirtyStart, window,
                     windowOffset + (int) (dirtyStart - windowStart),
                      (int) (dirtyEnd - dirtyStart) + 1);
    }
    dirty = false;
  }

  /**
   * Returns the larger of the backing length and dirtyEnd + 1, or 0 when nothing exists; for
   * example, a 100-byte backing store with dirty data up to 149 gives 150.
   */
  public long getLength() throws SQLException {
    long len=0;
    if(backing!=null)
      len = backing.fileLength();
    if (dirty && dirtyEnd + 1 > len) {
      len = dirtyEnd + 1;
    }
    return len;
  }

  /**
   * Below windowSize, a dirty range starting at or after pos is dropped, one crossing pos is
   * clipped, and the backing store is truncated. Larger lengths flush first, then truncate the
   * backing store.
   */
  public void setLength(long pos) throws SQLException {
    if (pos < windowSize) {
      if (dirty) {
        // dirtyStart >= pos means the whole dirty range lies past the new end.
        if (dirtyStart + 1 > pos) {
          dirty = false;
        }
        else if (dirtyEnd + 1 > pos) {
          // For example, pos 10 with a dirty range of 5..20 leaves 5..9.
          dirtyEnd = pos - 1;
        }
      }
      if (windowEnd + 1 > pos) {
        windowEnd = pos - 1;
      }
      if(backing!=null)
        backing.truncate(pos);
    }
    else {
      flushDirty();
      if(backing!=null)
        backing.truncate(pos);
      if (windowEnd + 1 > pos) {
        windowEnd = pos - 1;
      }
    }
  }

  /**
   * Works in two phases, the window first and then the pending buffer; whatever neither phase can
   * hold is flushed and written by a recursive call.
   */
  public synchronized void writeAt(long position, byte[] data, int off, int length) throws
      SQLException {
    long left, moreLength;
    int advance;
    boolean needMore;
    // contiguous writes go into the read window, others into the pending buffer
    advance = 8192;
    // An empty window is anchored at the first non-empty write, so that write always takes the
    // window path.
    if(windowStart<0){
        if(length<=0)
            return;
        windowEnd=position;
        windowStart=position;
    }
    if (position >= windowStart &&
        position <= windowEnd + 1) {
      // The dirty range can live in only one buffer, so pending data is flushed before the window
      // takes new dirty bytes.
      if (dirty && dirtyBuffer == pendingBuffer) {
        flushDirty();
      }

      left = position - windowStart;
      moreLength = left + length;
      // Writes longer than 2048 bytes grow the window by 32768 bytes instead of 8192.
      if (length > 2048) {
        advance <<= 2;
      }
      // The window grows only when the write overruns it and blockSize allows the new size. For
      // example, windowSize 4096, left 4000 and length 200 give moreLength 4200, so the window
      // becomes 12392 bytes if blockSize >= 12392.
      if ( (windowSize < moreLength) &&
          (blockSize>= moreLength +advance)) {

        needMore = true;
      }
      else {
        needMore = false;
      }
      if (needMore) {
        window = ArrayOps.resize(window, 0, windowSize, (int) moreLength + advance);
        dirtyBuffer = window;
        windowSize = window.length;
      }
      // advance now counts the bytes that do not fit in the window; those bytes are trimmed from
      // this copy.
      advance = (int) (moreLength - windowSize);
      if (advance > 0) {
        length -= advance;
      }
      if (length > 0) {
        System.arraycopy(data, off,
                         window, windowOffset + (int) (position - windowStart),
                         length);
        if (position + length - 1 > windowEnd) {
          windowEnd = position + length - 1;
        }
          // A write that touches the dirty range extends it; otherwise the range is widened to
          // cover both.
          if (dirty) {
              if(position >= dirtyStart &&
                      position <= dirtyEnd + 1){
                  if(dirtyEnd+1<position+length)dirtyEnd=position+length-1;
              }
              else {
                  dirtyStart = Math.min(dirtyStart, position);
                  dirtyEnd = Math.max(dirtyEnd, position + length - 1);
              }
          }
          else {
            dirtyStart = position;
            dirtyEnd = position + length - 1;
            dirtyBuffer = window;
            dirty = true;
          }
          
      }
      // Bytes that did not fit continue at the end of the window through the pending-buffer path.
      if (advance > 0) {
        position += length;
        off += length;
        length = advance;
      }
      else { // mem block contains the whole request data
        return;
      }
    }
    // position not contained or
    // needed length beyond the current mem block
    if (dirty && dirtyBuffer != pendingBuffer) {
      flushDirty();
    }
    //now dirty block is exact on the pending buffer
    if (!dirty) {
      dirtyEnd = position;
      dirtyStart = position;
    }
    if (position >= dirtyStart &&
        position <= dirtyEnd + 1) {
      left = position - dirtyStart;
      moreLength = left + length;
      if (pendingBuffer == null) {
        pendingBuffer = new byte[32768];
      }
      // Bytes beyond the pending buffer's 32768-byte capacity are carried over to the recursive
      // call.
      advance = (int) (moreLength - pendingBuffer.length);
      if (advance > 0) {
        length -= advance;
      }
      if (length > 0) {
        System.arraycopy(data, off,
                         pendingBuffer, (int) (position - dirtyStart), length);
        // Any part of the write that falls inside the window is mirrored into it, so readAt never
        // returns stale window bytes.
        long ovStart = Math.max(position, windowStart);
        long ovEnd = Math.min(position + length - 1, windowEnd);
        if (ovStart <= ovEnd) {
          System.arraycopy(data, off + (int) (ovStart - position),
                           window, windowOffset + (int) (ovStart - windowStart),
                           (int) (ovEnd - ovStart) + 1);
        }
        if (position + length - 1 > dirtyEnd) {
          dirtyEnd = position + length - 1;
        }
          if (dirty) {
              if(position >= dirtyStart &&
                      position <= dirtyEnd + 1){
                  if(dirtyEnd+1<position+length)dirtyEnd=position+length-1;
              }
          }
          else {
            dirtyStart = position;
            dirtyEnd = position + length - 1;
            dirtyBuffer = pendingBuffer;
            dirty = true;
          }
          
      }
      if (advance > 0) {
        position += length;
        off += length;
        length = advance;
      }
      else { // mem block contained the whole request data
        return;
      }
    }
    // After the flush, dirty is false, so the recursive call starts a fresh dirty range at
    // position.
    flushDirty();
    writeAt(position, data, off, length);

  }

  /**
   * Returns the number of bytes copied, or -1 when position cannot be served. Without a backing
   * store, only bytes already in the window are readable.
   */
  public synchronized int readAt(long position, byte[] data, int off, int length) throws
      SQLException {
    int leftLength, readLength;
      if (backing==null) {
          if (position < windowStart || position > windowEnd)
              return -1;
      }
      else if (position < windowStart ||
          position + length - 1 > windowEnd) {
      // Dirty bytes that overlap the request are written out first, so they are not lost when the
      // window is reloaded.
      if (dirty && position + length > dirtyStart &&
          position <= dirtyEnd) {
        flushDirty();
      }

      if (position < windowStart ||
          position > windowEnd) {
        if (dirty) {
          flushDirty();
        }

        // A window enlarged by writeAt is replaced with a new 4096-byte one, and blockSize -1
        // stops writeAt from growing it again.
        if (blockSize > 0) { // drop the enlarged window, back to 4k blocks
          blockSize = -1;
          windowSize = 4096;
          window = new byte[windowSize];
        }
        // Aligns the reload; for example, position 10000 with windowSize 4096 gives seekPos 8192.
        long seekPos = (position / windowSize) * windowSize;

        leftLength = backing.readRange(seekPos, window, windowOffset, windowSize);
        windowStart = seekPos;
        windowEnd = seekPos + leftLength - 1;
        if (position < windowStart ||
            position > windowEnd) {
          return -1;
        }
      }
    }

    // Bytes left in the window from position onward; a shortfall is read recursively from
    // windowEnd + 1, and the partial count is kept if that read returns -1.
    leftLength = (int) (windowEnd - position) + 1;
    if (leftLength >= length) {
      System.arraycopy(window, windowOffset + (int) (position - windowStart),
                       data, off, length);
      return length;
    }
    else {
      System.arraycopy(window, windowOffset + (int) (position - windowStart),
                       data, off, leftLength);
      readLength = readAt(windowEnd + 1, data, off + leftLength,
                          length - leftLength);
      if (readLength > 0) {
        leftLength += readLength;
      }
      return leftLength;
    }
  }

  /**
   * Flushes any dirty data, then loads the aligned block containing seekPos unless it is already
   * in the window; without a backing store only the flush happens.
   */
  public void prefetch(long seekPos) throws SQLException {
    int length;
    if (dirty) {
      flushDirty();
    }
    if (backing != null && (seekPos < windowStart ||
        seekPos > windowEnd)) {
      seekPos = (seekPos / windowSize) * windowSize;

      length = backing.readRange(seekPos, window, windowOffset, windowSize);
      windowStart = seekPos;
      windowEnd = seekPos + length - 1;
    }
  }
}
