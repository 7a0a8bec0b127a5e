/*
 * Reads and writes a 4-byte body: a 2-byte flags word, then a 2-byte height.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;

class DefaultRowHeightRecord
    extends WritableRecord {
  private int flags;
  protected int height;

  protected DefaultRowHeightRecord(int type, com.valsalia.global.ByteArrayBuffer buf) {
    super(type);
    flags = buf.getInt(0, 2);
    height = buf.getInt(2, 2);
  }

  /**
   * Flags stay zero here, so serialize writes zero ahead of the height.
   */
  protected DefaultRowHeightRecord(int height) {
    super(0x225);
    this.height = height;
  }

  protected byte[] serialize(BiffWorkbook context) {
    byte[] b = new byte[4];
    LittleEndian.write(flags, b, 0, 2);
    LittleEndian.write(height, b, 2, 2);
    return b;
  }
}
