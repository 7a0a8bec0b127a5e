/*
 * Wraps one binary column value as a byte array set from a value source; null stands for SQL NULL,
 * and the length is decoded from the bytes rather than taken from the array size.
 */
package com.valsalia.sql;

import java.sql.SQLException;

class BinaryValue extends AbstractValue {
  private byte[] data;

  protected Object getObject() {
    return data;
  }

  // Data longer than eight bytes is read from its first eight bytes.
  protected long getLength() {
    if (this.data != null && data.length > 8) {
      return com.dorlafen.global.ByteCodec.readLong(data, 0, 8);
    }
    else {
      return com.dorlafen.global.ByteCodec.readLong(data);
    }
  }

  protected byte[] getBytes() {
    return data;
  }

  protected void setValue(ValueSource vo) throws SQLException {
    this.data = RowKeyUtil.toBytes(vo.
                                   getValueObject());

  }

  protected void clear() {
    data = null;
  }

  protected boolean isNull() {
    return data == null;
  }

}
