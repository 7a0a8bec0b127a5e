/*
 * Sheet extent record (type 0x200) holding a row count and a column count, read from and written
 * to either a 10-byte or a 14-byte body.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

/**
 * Excel DIMENSION Block: 0x200
 */
class DimensionRecord extends StringRecordBase
{
  protected int rowCount;
  protected int colCount;

  protected DimensionRecord(int row, int col) {
    super(0x200);
    this.rowCount = row;
    this.colCount = col;
  }

  protected DimensionRecord(int blockType, SerialBuffer buf) {
    super(blockType);
    // The layout is chosen by body length. Ten bytes means 2-byte counts at offsets 2 and 6; any
    // other length means a 4-byte row count at 4 and a 2-byte column count at 10.
    if (buf.size() == 10) {
      rowCount = buf.getUnsignedLittleEndian(2, 2);
      colCount = buf.getUnsignedLittleEndian(6, 2);
    } else {
      rowCount = buf.getUnsignedLittleEndian(4, 4);
      colCount = buf.getUnsignedLittleEndian(10, 2);
    }
  }

  protected byte[] serialize(WriteContext ctx) {
    byte[] buf = null;
    // Writing picks the layout from the context, not from the way the record was read, and the
    // bytes it does not set stay zero.
    if (ctx.isBiff8()) {
      buf = new byte[14];
      ByteCodec.copyTo(rowCount, buf, 4, 4);
      ByteCodec.copyTo(colCount, buf, 10, 2);
    } else {
      buf = new byte[10];
      ByteCodec.copyTo(rowCount, buf, 2, 2);
      ByteCodec.copyTo(colCount, buf, 6, 2);
    }
    return buf;
  }

}
