package com.valsalia.rowset;

import java.sql.SQLException;

/**
 * Write side of RowCursor: writeData supplies bytes, getContent returns the row.
 */
public abstract interface RowWriter extends RowCursor
{
  /**
   * Put data in row
   * @param value byte[]
   */
  public void writeData(byte[] value);

  /**
   * 获得整个Row的数据
   * Get data from row
   */
  public byte[] getContent() throws SQLException;

  public int getLength() throws SQLException;

}
