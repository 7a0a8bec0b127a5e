package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import java.sql.SQLException;

public class TableRow extends AbstractRow {
  private transient AbstractTable table;
  public transient long rowId;

  /**
   * Get (valid)table object from this TableRow
   *
   * @return AbstractTable
   * @throws SQLException if the table has been closed.
   */
  protected AbstractTable getOpenTable() throws SQLException {
    // Throws instead of returning a closed table.
    if (this.table.isClosed()) {
      throw SqlErrors.createSqlException("Failed to access table " + table.getTableName() + " for it has been closed.", 393216);
    }
    return table;
  }

  /**
   * The row id boxed as a Long.
   */
  public Object getRowObject() {
    return ValueConverter.toLongObject(rowId);
  }

  public TableRow(TableAccessor accessor) {
    super(accessor);
  }

  public void setRowIdAndValue(long rowId, Object value) {
    this.rowId = rowId;
    this.value = value;
  }

  public long getRowId() {
    return rowId;
  }
}
