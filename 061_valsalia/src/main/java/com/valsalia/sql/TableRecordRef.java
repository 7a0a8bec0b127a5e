/*
 * Refers to one row of a LockingTable through a key and a row pointer set by setKeys, and reads
 * that row's column values through the table, which must still be open.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class TableRecordRef
  implements RowSource
{
  private transient LockingTable table;
  public transient byte[] rowKey;
  private transient byte[] rowPointer;

  private LockingTable checkedTable()
    throws SQLException
  {
    if (this.table.isClosed()) {
      throw SQLState.SQLException(new StringBuffer().append("Failed to access table ").append(this.table.getDisplayName()).append(" for it has been closed.").toString(), 393216);
    }

    return this.table;
  }

  public byte[] getRowKey()
  {
    return this.rowKey;
  }

  public int rowCount()
  {
    try {
      // Any failure, including a closed table, is reported as 0.
      return checkedTable().getRowStatus(this.rowKey);
    } catch (SQLException ex) {
    }
    return 0;
  }

  public TableRecordRef(LockingTable table)
  {
    this.table = table;
  }

  public void setKeys(byte[] pk, byte[] rowPtr) {
    this.rowKey = pk;
    this.rowPointer = rowPtr;
  }

  public boolean hasMore() throws SQLException {
    // True while the row pointer is not null as judged by LockingTable.isNull.
    return !LockingTable.isNull(this.rowPointer);
  }

  public Object fetch(ColumnDef col, int row, String encoding) throws SQLException
  {
    return checkedTable().fetchValue(this.rowPointer, col, row, encoding);
  }
}
