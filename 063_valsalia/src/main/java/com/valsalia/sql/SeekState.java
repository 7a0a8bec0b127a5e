package com.valsalia.sql;

/**
 * The window of records a table statement has fetched (missing from the first commit, written from
 * its callers): keys and records hold up to capacity fetched rows, count of them filled, position
 * the current one; the grid of UpdateCallback caches each row's field values (values) and whether
 * a field is read yet (flags). A table hands one out per fetch size, column count and stride and
 * takes it back into its pool (TableHandle.getCursor, cacheQuery).
 */
public class SeekState extends UpdateCallback
{
  public int position;
  public int capacity;
  public int stride;
  public boolean updatable;
  /** Cleared when a pooled window is handed out again. */
  public boolean ready;
  public byte[][] keys;
  public byte[][] records;

  public SeekState(int capacity, int columns, int stride, boolean updatable)
  {
    super(capacity, columns, 0);
    this.capacity = capacity;
    this.cols = columns;
    this.stride = stride;
    this.updatable = updatable;
    keys = new byte[capacity][];
    records = new byte[capacity][];
  }

  /** Sets the record of row i; its cached field values no longer hold. */
  public void setValue(int i, byte[] record)
  {
    records[i] = record;
    clearRange(i, 1);
  }

  /**
   * Makes room for size rows from start; rows before start are kept.
   */
  public void setWindow(int start, int size)
  {
    int length = start + size;
    if (length <= keys.length)
      return;
    keys = grow(keys, length);
    records = grow(records, length);
    Object[][] newValues = new Object[length][];
    boolean[][] newFlags = new boolean[length][];
    for (int i = 0; i < length; i++)
    {
      newValues[i] = i < offset ? values[i] : new Object[rows];
      newFlags[i] = i < offset ? flags[i] : new boolean[rows];
    }
    values = newValues;
    flags = newFlags;
    offset = length;
  }

  private static byte[][] grow(byte[][] array, int length)
  {
    byte[][] result = new byte[length][];
    System.arraycopy(array, 0, result, 0, array.length);
    return result;
  }
}
