/*
 * Holds rows as arrays of byte arrays in a growable array and walks them with a cursor that starts
 * at -1, before the first row. Rows come from addRow, or from setBytes and addPair, which wrap one
 * and two byte arrays. isNull moves the cursor and getBytes reads at it. reset and release park it
 * before the first or after the last row, and getRowCount reports cursor + 1.
 */
package com.valsalia.rowset;

import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

public class RowBuffer implements RowAccessor
{
  private transient int rowCount;

  private transient byte[][][] rows;

  private transient int cursor = -1;

  public int getColumnCount()
  {
    return rowCount;
  }

  public RowBuffer(int size)
  {
    rows = new byte[size][][];
  }

  public synchronized byte[][] getRow(int index)
  {
    return rows[index];
  }

  public void setBytes(byte[] bytes, int col, String tableName) throws
      SQLException
  {
    addRow(new byte[][]
           {bytes});
  }

  public void addPair(byte[] oldImage, byte[] newImage)
  {
    addRow(new byte[][]
           {oldImage, newImage});
  }

  public synchronized void addRow(byte[][] row)
  {
    this.ensureCapacity(rowCount + 1);
    rows[rowCount++] = row;
  }

  public synchronized void clearRows()
  {
    // Only the count is reset; old row arrays stay referenced until they are overwritten.
    rowCount = 0;
  }

  public synchronized Object[] removeRow(int index)
  {
    Object[] row = rows[index];
    // Shifts later rows down one slot and nulls the freed last slot. Removing index 1 of 4 moves
    // rows 2 and 3 to slots 1 and 2.
    int num = rowCount - index - 1;
    if (num > 0)
    {
      System.arraycopy(rows, index + 1, rows, index, num);
    }
    rows[--rowCount] = null;
    return row;
  }

  private void ensureCapacity(int minCapacity)
  {
    int oldCapacity = rows.length;
    if (minCapacity > oldCapacity)
    {
      // Grows to 1.5 times plus one, or to minCapacity if that is larger: 10 slots become 16, and
      // an empty array becomes 1.
      int newCapacity = oldCapacity * 3 / 2 + 1;
      if (newCapacity < minCapacity)
      {
        newCapacity = minCapacity;
      }
      rows = (byte[][][])ArrayUtil.resize(rows, rowCount, newCapacity);
    }
  }

  public void reset()
  {
    this.cursor = -1;
  }

  public void release() throws SQLException
  {
    this.cursor = this.getColumnCount();
  }

  public int getRowCount() throws SQLException
  {
    return this.cursor + 1;
  }

  // 按相对位置移动游标，越界时停在首行之前或末行之后
  public boolean isNull(int arg)
  {
    this.cursor += arg;
    if (this.cursor >= 0 && this.cursor < this.getColumnCount())
    {
      return true;
    }
    else
    {
      if (this.cursor < 0)
      {
        this.cursor = -1;
      }
      else
      {
        this.cursor = this.getColumnCount();
      }
      return false;
    }
  }

  public byte[] getBytes(int col) throws SQLException
  {
    return this.getRow(cursor)[col];
  }

  public void flush()
  {
  }

  /**
   * Every stored row must have an entry at index. Rows from setBytes hold one entry and rows from
   * addPair hold two.
   */
  public synchronized Object[] getColumnValues(int index)
  {
    final int rowCount = this.rowCount;
    final Object[] values = new Object[rowCount];
    for (int i = 0; i < rowCount; ++i)
    {
      values[i] = rows[i][index];
    }
    return values;
  }
}
