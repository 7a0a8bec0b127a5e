/*
 * Reads a value by column, row number and label, and reports the row count and whether more rows
 * remain.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.SQLException;

public interface ResultReader{
  public Object readValue(ColumnDescriptor columnDescriptor,int rowNumber,String columnLabel) throws SQLException ;
  public boolean hasMore() throws SQLException;
  public int getRowCount() throws SQLException;
}
