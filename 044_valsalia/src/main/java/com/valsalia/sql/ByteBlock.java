/*
 * Adds to the row grid a byte array of capacity * rowSize bytes, e.g. 10 rows of 8 bytes give 80.
 */
package com.valsalia.sql;

/** 带字节缓冲区的块，大小为 capacity * rowSize */
public class ByteBlock extends RowGrid {
  public byte[] data = null;
  public ByteBlock(int capacity, int columnCount, int rowSize) {
    super(capacity, columnCount, rowSize);
    data = new byte[capacity * rowSize];
  }
}
