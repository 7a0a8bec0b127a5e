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
   * Empties the buffer for its next user (AbstractTable pools it cleared): no rows, the first
   * current, and no column of any row null or changed.
   */
  public void clear() {
    this.currentRow = 0;
    this.rowCount = 0;
    for (int i = 0; i < this.capacity; i++) {
      java.util.Arrays.fill(this.nullFlags[i], false);
      java.util.Arrays.fill(this.modifiedFlags[i], false);
    }
  }

  /**
   * Marks the given column of the given row as changed.
   */
  protected void markModified(int row, int column) {
    this.modifiedFlags[row][column] = true;
  }
}
