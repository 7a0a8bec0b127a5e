/*
 * Points at one row of an AbstractTable through a row number and a raw byte buffer set by setData.
 * Every call that reaches the table goes through openTable first, which throws once the table is
 * closed, and then hands the stored buffer and length to the table.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class TableCursor2 implements ColumnSource {

  private transient AbstractTable table;
  public transient int rowNumber;
  private transient byte[] rawData;
  private transient int dataLength;

  private AbstractTable openTable() throws SQLException {
	if (table.isClosed())
      throw SQLState.SQLException("Failed to access table " + table.getName() + " for it has been closed.", 393216);
    return table;
  }

  public int getRowNumber() {
    return rowNumber;
  }

  public int getRowCount(){
	  return rowNumber;
  }

  public TableCursor2(AbstractTable table) {
    this.table = table;
  }

  /**
   * Stores the array reference itself, not a copy, so the caller must not change data while this
   * cursor may still read it.
   */
  public void setData(int rowNumber,byte[] data,int dataLength) {
    this.rowNumber = rowNumber;
    this.rawData = data;
    this.dataLength = dataLength;
  }

  public boolean isEmpty() throws SQLException {
    return openTable().validateBlock(this.rawData,this.dataLength);
  }

  public boolean isAfterLast() throws SQLException {
    return openTable().hasLock(rowNumber);
  }

  public Object getValue(ColumnMeta2 ti,int colType,String col) throws SQLException {
    return openTable().decodeValue(rawData,dataLength,ti,colType,col);
  }
}
