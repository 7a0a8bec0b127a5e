/*
 * Keeps grid contents in one byte array of blockSize times capacity bytes; writeBytes copies
 * capacity bytes into slot j, then clears that one entry.
 */
package com.valsalia.sql;

public abstract class ByteBlock extends DataGrid {
  public byte[] data = null;
  public ByteBlock(final int blockSize, final int nParts, final int capacity) {
    super(blockSize, nParts, capacity);
    data = new byte[blockSize * capacity]; //initialize
  }

  protected void writeBytes(final int j, final byte[] data2) {
    System.arraycopy(data2, 0, data, j * capacity, capacity);
    clearRange(j, 1);
  }

}
