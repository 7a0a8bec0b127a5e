package com.valsalia.sql;

/**
 * Base of the record buffers a table reads rows into (ByteColumnBuffer): room for capacity rows,
 * a null flag and a modified flag for each column of each row, the current row, the number of
 * rows held, and the observers that follow the current row.
 */
public abstract class LobAccessor {
  public int capacity;
  public int columnCount;
  public int currentRow = 0;
  public int rowCount = 0;
  public boolean[][] nullFlags;
  public boolean[][] modifiedFlags;
  public transient BufferObserver[] listeners = null;

  protected LobAccessor(int capacity, int columnCount) {
    this.capacity = capacity;
    this.columnCount = columnCount;
    this.nullFlags = new boolean[capacity][columnCount];
    this.modifiedFlags = new boolean[capacity][columnCount];
  }

  /**
   * Marks the given column of the given row as changed.
   */
  protected void markModified(int row, int column) {
    this.modifiedFlags[row][column] = true;
  }
}
