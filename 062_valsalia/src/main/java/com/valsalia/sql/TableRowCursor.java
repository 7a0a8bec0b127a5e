/*
 * Reads one table record at a time from a byte slice. setRow points the cursor at the slice, then
 * hasNext and getValue hand that same slice to the table, each first checking through openTable
 * that the table is still open.
 */
package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.Textual;

import java.sql.SQLException;

public class TableRowCursor implements RowSource, Textual {

  private transient AbstractTable2 table;
  public transient int rowIndex;

  /**
   * Every table access goes through here, so a closed table ends the call with an SQLException
   * instead of a read.
   */
  private AbstractTable2 openTable() throws SQLException {
    if (table.isClosed()) {
      throw ErrorFactory.newException(
          "Failed to access table " + table.getName() +
          " for it has been closed.", 393216);
    }
    return table;
  }
  public String asText() {
    return table.getName();
  }

  public int getRowIndex() {
    return rowIndex;
  }

  public int getRecordCount() {
    return rowIndex;
  }

  public TableRowCursor(AbstractTable2 table) {
    this.table = table;
  }

  private transient byte[] rowData;
  private transient int rowOffset;
  private transient int rowLength;

  /**
   * Points the cursor at a record held in a buffer.
   * @param recordNo int
   * @param buf byte[]
   * @param startOffset int
   * @param recordLength int
   */
  public void setRow(int recordNo, byte[] buf, int startOffset,
                     int recordLength) {
    // Only the reference to buf is kept, so the caller must not reuse the buffer while values are
    // still being read from this record.
    rowIndex = recordNo;
    rowData = buf;
    rowOffset = startOffset;
    rowLength = recordLength;
  }

  public boolean hasNext() throws SQLException {
    return openTable().writeRecordBytes(rowData, rowOffset, rowLength);
  }

  public Object getValue(ResultColumn column, int dbtype, String fileName) throws
      SQLException {
    return openTable().decodeField(rowData, rowOffset, rowLength, column, dbtype, fileName);
  }
}
