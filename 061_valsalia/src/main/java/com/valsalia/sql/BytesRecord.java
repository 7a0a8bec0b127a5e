/*
 * Stores a key array and a value array per row on top of BaseRowStore; values are either
 * fixed-size buffers filled in place or fresh copies of any length.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

public class BytesRecord extends BaseRowStore
{
  public byte[][] keys = null;

  public byte[][] values = null;

  public transient Object attachment = null;

  public BytesRecord(int capacity, int keyLength, int valueLength) {
    super(capacity, keyLength, valueLength);
    this.keys = new byte[capacity][];
    if (valueLength > 0)
      this.values = new byte[capacity][valueLength];
    else
      this.values = new byte[capacity][];
  }

  protected void setValue(int keyIndex, byte[] value)
  {
    // A positive mode is the byte count copied into the row's existing buffer, so value must be at
    // least that long; otherwise the row gets its own copy.
    if (this.mode > 0)
      System.arraycopy(value, 0, this.values[keyIndex], 0, this.mode);
    else {
      this.values[keyIndex] = ArrayUtil.subArray(value, 0, value.length);
    }
    setRowState(keyIndex, 1);
  }
}
