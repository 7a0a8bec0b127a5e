package com.valsalia.index;

/**
 * One key of an index and the record it points at.
 */
public class IndexKey {
  private final byte[] key;
  private final int recordNumber;

  public IndexKey(byte[] key, int recordNumber) {
    this.key = key;
    this.recordNumber = recordNumber;
  }

  public int getRecordNumber() {
    return recordNumber;
  }
}
