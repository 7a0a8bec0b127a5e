/*
 * Stores fixed-size records of blockSize bytes and keeps up to blockRows of them in one in-memory
 * window, spilling the window to a temporary file once it fills. bufferBlock is the index of the
 * window's first record, bufferPos the bytes it holds, and dirty marks bytes not yet written out.
 * Until the first spill every record stays in the buffer. After it, reads flush the window and
 * reload it from the file when the requested record lies outside.
 */
package com.valsalia.storage;

import com.valsalia.global.ByteArrays;

import java.io.File;
import java.sql.SQLException;

public class BlockSpillBuffer {
  protected transient int count;
  private File cacheFile;
  private TempFileStore tempFile = null;
  private int blockSize;
  private byte[] buffer;
  private int blockRows;
  private int bufferPos = 0;
  private boolean dirty = false;
  private int bufferBlock = 0;

  public int getCount() {
    return this.count;
  }

  public BlockSpillBuffer(BlockSpillBuffer other) {
    // Copies only the sizing and directory, not the records.
    this(other.blockSize, other.cacheFile, other.blockRows);
  }

  public BlockSpillBuffer(int blockSize, File cacheFile, int blockRows) {
    this.blockSize = blockSize;
    this.cacheFile = cacheFile;
    this.blockRows = blockRows;
    this.buffer = new byte[blockSize * blockRows];
  }

  public void append(byte[] data) throws SQLException {
    appendAt(data, 0);
  }

  private void appendAt(byte[] data, int offset) throws SQLException {
    // A full window is written out and restarted at the next record index: with blockSize 16 and
    // blockRows 4, the fifth append writes 64 bytes at offset 0 and sets bufferBlock to 4.
    if (this.bufferPos == this.buffer.length) {
      flush();
      this.bufferPos = 0;
      this.bufferBlock = this.count;
    } 
    // Exactly blockSize bytes are copied from offset, whatever the length of data.
    System.arraycopy(data, offset, this.buffer, this.bufferPos, this.blockSize);
    this.bufferPos += this.blockSize;
    this.dirty = true;
    this.count++;
  }

  private void flush() throws SQLException {
    if (this.dirty) {
      if (this.tempFile == null) {
        this.tempFile = new TempFileStore(this.cacheFile);
      }
      // The window goes to its record index times blockSize; the temp file is created in cacheFile
      // on first use.
      this.tempFile.write((this.bufferBlock * this.blockSize), this.buffer, 0, this.bufferPos);
      this.dirty = false;
    } 
  }

  public void readBlock(int index, byte[] data) throws SQLException {
    readInto(index, 0, data, 0, data.length);
  }

  private void readInto(int block, int blockOffset, byte[] data, int dataOffset, int length) throws SQLException {
    if (this.tempFile == null) {
      System.arraycopy(this.buffer, (block * this.blockSize + blockOffset), data, dataOffset, length);
    } else {
      flush();
      // Reload the in-memory window when the requested block is outside it
      if (this.bufferBlock > block || this.bufferBlock + this.bufferPos / this.blockSize <= block) {
        // The reload starts at the requested record and fills as much of the buffer as the file
        // returns, so bufferPos becomes the bytes actually read.
        this.bufferPos = this.tempFile.read(block * this.blockSize, this.buffer, 0, this.buffer.length);
        this.bufferBlock = block;
      } 
      System.arraycopy(this.buffer, (block - this.bufferBlock) * this.blockSize + blockOffset, data, dataOffset, length);
    } 
  }

  protected void finalize() {
    close();
  }

  public void close() {
    if (this.tempFile != null) {
      this.tempFile.cleanup();
      this.tempFile = null;
      this.cacheFile = null;
    } 
    // After close the buffer is gone, unlike reset, which keeps it zeroed for reuse.
    this.buffer = null;
  }

  public void reset() {
    if (this.tempFile != null) {
      this.tempFile.cleanup();
      this.tempFile = null;
    }
    ByteArrays.clear(this.buffer);
    this.count = 0;
    this.bufferPos = 0;
    this.dirty = false;
    this.bufferBlock = 0;
  }
}
