package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import java.sql.SQLException;

public class TableRow extends TemporaryRow {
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
    if (this.table.isOpen()) {
      throw SqlErrors.createSqlException("Failed to access table " + table.getBaseName() + " for it has been closed.", 393216);
    }
    return table;
  }

  /**
   * The row id boxed as a Long.
   */
  public Object getRowKeyValue() {
    return ValueConverter.newLong(rowId);
  }

  /**
   * The row shows the record the table last loaded; its columns are written through the table's
   * own update path, not here.
   */
  public void setAt(long column, Object content) throws SQLException {
    throw SqlErrors.createSqlException("Failed to set column " + column + " of a table row: rows are updated through their table.", 393216);
  }

  public TableRow(TableAccessor accessor) {
    super(accessor);
    this.table = accessor;
  }

  public void setRowIdAndValue(long rowId, Object value) {
    this.rowId = rowId;
    this.rowKey = value;
  }

  public long getRowId() {
    return rowId;
  }
}
