/*
 * Row page that keeps a raw byte-array key for each slot alongside the superclass's ValueBytes
 * values, converting longs and objects with NumericBytes.
 */
package com.valsalia.sql;

public class RawRowBuffer extends AbstractRowSet {
  public byte[][]rawValues= (byte[][])null;

  public Object getCachedObject(int index) {
    return rawValues[index];
  }

  public
      void setLong(int index, long value) {
    rawValues[index] = NumericBytes.toBytes(value);
  }

  public
      void setObject(int index, Object val) {
    rawValues[index] = NumericBytes.objectToBytes(val);
  }

  public
      byte[] getBytes() {
    // getRowCount() serves as the current slot index here, so copyFrom and getBytes act on the
    // current row.
    return rawValues[getRowCount()];
  }

  public RawRowBuffer(int length, int fetchSize, int keyLen) {
    super(length, fetchSize);
    rawValues = new byte[length][];
    rowValues = new ValueBytes[length];
    // Each of the length slots gets its own ValueBytes of keyLen bytes.
    for (int i = 0; i < length; i++)
      rowValues[i] = new ValueBytes(keyLen);
  }

  public void copyFrom(ResultCursor rec) {
    super.copyFrom(rec);
    rawValues[getRowCount()] = rec.getBytes();
  }

  /**
   * 把指定位置rowIndex设置为给定的条目entry
   * @param rowIndex int
   * @param entry ValueWrapper
   */
  public void setEntry(int rowIndex, ValueWrapper entry) {
    // The slot's key bytes come from the entry's value, and its row value from entry.second.
    rawValues[rowIndex] = NumericBytes.objectToBytes(entry.getValue());
    setAt(rowIndex, entry.second);
  }

}
