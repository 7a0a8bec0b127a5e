/*
 * Adds column access to a row cursor: reading a column's bytes, setting a column by index and
 * name, and flushing.
 */
package com.valsalia.rowset;

import java.sql.SQLException;

/**
 * 实现本接口的对Row的访问操作
 */
public abstract interface RowAccessor
    extends RowCursor
{
  /**
   * 获得指定的列的内容
   * @param columnIndex int
   * @return byte[]
   */
  public byte[] getBytes(int columnIndex) throws SQLException;

  public void setBytes(byte[] curRow, int columnIndex, String name) throws
      SQLException;

  public void flush();
}
