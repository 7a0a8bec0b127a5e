/*
 * Stores fixed-size blocks in an in-memory window of blockLength blocks and spills that window to
 * a temporary file when it fills, so blocks can be appended without bound and read back by index.
 * append copies one block at a time into the window. When the window is full, flushToSpill writes
 * it at firstBlock * blockSize in the file and the window restarts at the next block index.
 * readBlock reads from memory until a spill file exists; after that it flushes pending data and,
 * if the requested block lies outside the window, reloads the window starting at that block. reset
 * closes the spill file and keeps the array for reuse, while release also drops the array.
 */
package com.valsalia.archive;

import com.valsalia.global.ArrayUtil;

import java.io.File;
import java.sql.SQLException;

public class BlockBuffer {
  protected transient int blockCount;
  private File tempFile;
  private TempFile spill = null;
  private int blockSize;
  private byte[] buffer;
  private int blockLength;
  private int used = 0;
  private boolean dirty = false;
  private int firstBlock = 0;

  public int getBlockCount() {
    return blockCount;
  }

  /**
   * Copies only the block size, block length and temporary directory of other; the new buffer
   * starts empty with no spill file.
   */
  public BlockBuffer(BlockBuffer other) {
    this(other.blockSize, other.tempFile, other.blockLength);
  }

  public BlockBuffer(int blockSize, File tempFile, int blockLength) {
    this.blockSize = blockSize;
    this.tempFile = tempFile;
    this.blockLength = blockLength;
    // Window capacity is blockSize * blockLength bytes; e.g. 16-byte blocks with blockLength 64
    // give a 1024-byte window holding 64 blocks.
    buffer = new byte[blockSize * blockLength];
  }

  public void append(byte[] value) throws SQLException {
    appendAt(value, 0);
  }

  private void appendAt(byte[] data, int offset) throws SQLException {
    // when the in-memory buffer is full, spill it to the temporary file
    if (used == buffer.length) {
      flushToSpill();
      used = 0;
      firstBlock = blockCount;
    }
    // Each append copies exactly blockSize bytes starting at offset, so value must hold at least
    // that many bytes past it.
    System.arraycopy(data, offset, buffer, used, blockSize);
    used += blockSize;
    dirty = true;
    blockCount++;
  }

  private void flushToSpill() throws SQLException {
    if (dirty) {
      if (spill == null) {
        spill = new TempFile(tempFile);
      }
      // The window lands at the file offset of its first block; with blockSize 16 and firstBlock
      // 64 it is written at byte 1024.
      spill.writeAt(firstBlock * blockSize, buffer, 0, used);
      dirty = false;
    }
  }

  public void readBlock(int index, byte[] target) throws SQLException {
    copyBlock(index, 0, target, 0, target.length);
  }

  private void copyBlock(int index, int offset, byte[] target, int targetOffset, int length) throws
      SQLException {
    if (spill == null) {
      System.arraycopy(buffer, index * blockSize + offset, target, targetOffset, length);
      return;
    }
    flushToSpill();
    // reload the buffer window if the requested block is not currently loaded
    if ( (firstBlock > index) || (firstBlock + used / blockSize <= index)) {
      // used becomes the byte count the read actually returned, which can be less than a full
      // window near the end of the file.
      used = spill.readAt(index * blockSize, buffer, 0, buffer.length);
      firstBlock = index;
    }
    System.arraycopy(buffer, (index - firstBlock) * blockSize + offset, target, targetOffset, length);
  }

  protected void finalize() {
    release();
  }

  public void release() {
    if (spill != null) {
      spill.close();
      spill = null;
      tempFile = null;
    }
    buffer = null;
  }

  public void reset() {
    if (spill != null) {
      spill.close();
      spill = null;
    }
    ArrayUtil.clear(buffer);
    blockCount = used = 0;
    dirty = false;
    firstBlock = 0;
  }
}
