/*
 * Wraps another store and keeps one block-sized window of it in memory, tracking its own position
 * so that seek costs nothing. Reads no larger than a block are served from the window, and a miss
 * loads the block-aligned block that holds the position. Writes always go straight through to the
 * base store, then update the window only when they land inside it; otherwise the window is
 * discarded. Truncate shrinks or drops the window before passing the call on.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Store wrapper that caches one block of the underlying store.
 */
class BufferedStore extends StoreWrapper{

  private byte[] buffer;

  private int blockSize;

  /**
   * File offset of buffer[0]; together with bufferLength it marks the cached window, and a length
   * of 0 means nothing is cached.
   */
  private long bufferStart = 0;

  private int bufferLength = 0;

  /**
   * Logical position used only by read and write; the base store is re-seeked on each access, so
   * its own position is never relied on.
   */
  private long position = 0;

  public BufferedStore(AccessBase base, int blockSize1) throws SQLException{
    super(base);
    blockSize = blockSize1;
    buffer = new byte[blockSize];
  }

  public void seek(long pos) throws SQLException{
    position = pos;
  }

  /**
   * Position advances only on a positive count, so a -1 at the end of data leaves it unchanged.
   */
  public int read(byte[] b, int off, int len) throws SQLException{
    int b1 = readCached(position, b, off, len);
    if(b1 > 0){
      position += (long)b1;
    }
    return b1;
  }

  public void write(byte[] b, int off, int len) throws SQLException{
    writeCached(position, b, off, len);
    position += (long)len;
  }

  protected void truncate(long newSize) throws SQLException{
    // Keeps the window within the new size: with a window at 4096 of length 2048, truncating to
    // 5000 cuts it to 904 bytes, and truncating to 4096 drops it.
    if(bufferStart >= newSize){
      bufferStart = 0;
      bufferLength = 0;
    }else if(bufferStart + bufferLength > newSize){
      bufferLength = (int)(newSize - bufferStart);
    }
    super.truncate(newSize);
  }

  /**
   * readCached
   *
   * @param dataOffset long
   * @param msgByte byte[]
   * @param offset int
   * @param offset_len int
   * @throws SQLException
   * @return int
   */
  private int readCached(long dataOffset, byte[] msgByte, int offset,
                         int offset_len) throws SQLException{
    long diff = dataOffset - bufferStart;
    // An offset difference outside int range becomes -1, which is handled below as a miss.
    int buffStart = (diff < Integer.MIN_VALUE || diff > Integer.MAX_VALUE) ? -1 : (int)diff;
    // Reads larger than a block go straight to the base store, as does offset 0 when the window
    // starts past it.
    if( (dataOffset == 0 && buffStart < 0) || offset_len > blockSize){ //read directly
      this.base.seek(dataOffset);
      return this.base.read(msgByte, offset, offset_len);
    }

    boolean cachable = true;
    if(buffStart < 0 || buffStart >= this.bufferLength){
      //load a new block
      long newBufferStart = dataOffset / blockSize
          * blockSize;
      this.base.seek(newBufferStart);
      this.bufferLength = this.base.read(buffer, 0, blockSize);

      this.bufferStart = newBufferStart;
      buffStart = (int)(dataOffset - bufferStart);
      // -1 when the block is empty or ends before the requested offset, meaning end of data.
      if(this.bufferLength < 0 || buffStart >= this.bufferLength){
        return ( -1);
      }
      // A short block means the data ends inside it, so it is not chained into the next block.
      if(this.bufferLength < blockSize){
        cachable = false;
      }
    }

    int len = this.bufferLength - buffStart;
    if(len >= offset_len){
      len = offset_len;
    }
    System.arraycopy(this.buffer, buffStart, msgByte, offset, len);
    // Continues from the next block: with blockSize 2048, buffStart 2000 and 100 wanted, 48 bytes
    // are copied here and 52 are read from 2048 onward.
    if(len < offset_len && cachable){
      int add = readCached(bufferStart + this.bufferLength, msgByte,
                           offset + len, offset_len - len);
      if(add > 0){
        len += add;
      }
    }
    return len;
  }

  /**
   * writeCached
   *
   * @param dataOffset long
   * @param msgByte byte[]
   * @param offset int
   * @param len int
   * @throws SQLException
   */
  private void writeCached(long dataOffset, byte[] msgByte, int offset, int len) throws
      SQLException{
    // Write-through: the base store is always updated first, and the window is only a copy.
    this.base.seek(dataOffset);
    this.base.write(msgByte, offset, len);

    long diff = dataOffset - this.bufferStart;
    int buffStart = (diff < Integer.MIN_VALUE || diff > Integer.MAX_VALUE) ? -1 : (int)diff;
    // The window is dropped when the write starts before it, leaves a gap past its valid bytes, or
    // would run past blockSize.
    if(buffStart < 0 || buffStart > this.bufferLength ||
       this.blockSize < buffStart + len
       ){
      bufferStart = 0;
      bufferLength = 0;
      return;
    }

    System.arraycopy(msgByte, offset, this.buffer, buffStart, len);
    // A write within the block that goes past the valid bytes grows the window.
    if(buffStart + len > this.bufferLength){
      bufferLength = buffStart + len;
    }
  }
}
