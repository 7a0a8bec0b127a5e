/*
 * Holds one double that round-trips through its raw 8-byte bit pattern, written little-endian.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;

class DoubleRecord
    extends WritableRecord {
  protected double value;

  protected DoubleRecord(int i, com.valsalia.global.ByteArrayBuffer wb) {
    super(i);
    // The first 8 bytes are taken as the bit pattern unchanged, so negative zero survives.
    value = Double.longBitsToDouble(wb.getLong(0, 8));
  }

  protected DoubleRecord(int i, double v) {
    super(i);
    value = v;
  }

  protected byte[] serialize(BiffWorkbook context) {
    byte[] ret = new byte[8];
    LittleEndian.write(Double.doubleToLongBits(value), ret, 0, 8);
    return ret;
  }
}
