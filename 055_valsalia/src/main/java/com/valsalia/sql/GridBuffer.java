package com.valsalia.sql;

/**
 * GridBuffer is an abstract grid of values with a flag for each cell
 */
public abstract class GridBuffer {
  
  /**
   * Flag indicating whether this buffer contains any modified component
   */
  public transient boolean modified = false;

  /**
   * Count of rows in this buffer
   */
  public int rows;

  /**
   * Count of columns in each row
   */
  public int cols;

  /**
   * Size of each element
   */
  public int elemSize;

  public int count;

  public int length;

  /**
   * Values of the grid
   */
  public Object values[][] = null;

  /**
   * Flag of each cell in the grid
   */
  public boolean flags[][] = null;

  /**
   * To construct a new instance of GridBuffer, allocating the value and flag
   * arrays
   * 
   * @param n
   *            Count of rows in a buffer
   * @param m
   *            Count of columns in a buffer
   * @param e
   *            Size of an element
   */
  public GridBuffer(int n, int m, int e) {
    rows = n;
    cols = m;
    elemSize = e;
    // Both arrays are rows by cols. elemSize is only stored here.
    flags = new boolean[n][m];
    values = new Object[n][m];
  }

  /**
   * To reset the flags of a range of rows
   * 
   * @param index
   *            Row index at which to start clearance
   * @param len
   *            Count of rows to clear
   */
  public void clearRange( int index, int len ) {
    // Only flags are cleared; values stay in place. Rows index to index+len-1 are cleared, and
    // that range must stay below rows. For example, index 2 and len 3 clear rows 2, 3 and 4. A len
    // of 0 or less clears nothing.
    if (len == 1) {// Clear flags in one row
      for (int i = 0; i < cols; i++) {
          flags[index][i] = false;
      }
    } else {// Count of rows greater than 1
      len += index;
      for (int j = index; j < len; j++) {// Next row in sequence
        for (int i = 0; i < cols; i++) {
          flags[j][i] = false;
        }
      }
    }
  }
}
