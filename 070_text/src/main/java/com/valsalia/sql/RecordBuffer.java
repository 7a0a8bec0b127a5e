package com.valsalia.sql;

import java.sql.SQLWarning;

/**
 * A window of consecutive records: their fixed-width bytes in data, and for each field a value
 * that was parsed or set already (modified true) instead of being read from the bytes. Slot 0
 * holds record firstRecord; position is the current slot.
 */
public class RecordBuffer {
  public final byte[] data;
  public final boolean[][] modified;
  public final Object[][] values;
  public final int blocks;
  public int firstRecord;
  public int filled;
  public int position;
  /** Reads into this buffer skip the check for records that other transactions lock. */
  public boolean skipLockCheck;
  private SQLWarning warnings;

  public RecordBuffer(int blocks, int columnCount, int recordLength) {
    this.blocks = blocks;
    data = new byte[blocks * recordLength];
    modified = new boolean[blocks][columnCount];
    values = new Object[blocks][columnCount];
  }

  /** Marks count slots from row as holding just their file bytes. */
  public void markFilled(int row, int count) {
    for (int r = row; r < row + count; r++) {
      java.util.Arrays.fill(modified[r], false);
      java.util.Arrays.fill(values[r], null);
    }
    filled = Math.max(filled, row + count);
  }

  public void addWarning(SQLWarning warning) {
    if (warnings == null) {
      warnings = warning;
    } else {
      warnings.setNextWarning(warning);
    }
  }
}
