/*
 * Read-only base for result sets: every update call throws a SQLException with code 139264, while
 * navigation is built on moveRelative, resetToStart and resetToEnd, which a subclass supplies. It
 * reads the shared rowIndex, type and rows fields and fetchRows(true) from AbstractResultSet.
 * rowIndex is zero-based and -1 before the first row. Repositioning calls other than next throw
 * when type is 1003, which the messages name TYPE_FORWARD_ONLY.
 */
package com.dorlafen.sql;

import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;

public abstract class ScrollableResultSet extends AbstractResultSet {
  public void loadRow(boolean[] used, Object[] values) throws SQLException {
    throw SqlErrors.createSqlException("ResultSet is not updatable.", 139264);
  }

  public void loadRowValues(Object[] values) throws SQLException {
    throw SqlErrors.createSqlException("ResultSet is not updatable.", 139264);
  }

  protected abstract boolean moveRelative(int offset) throws SQLException;

  protected abstract void resetToStart() throws SQLException;

  protected abstract void resetToEnd() throws SQLException;

  public String getCursorName() throws SQLException {
    throw SqlErrors.createSqlException("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
  }

  public void insertRow() throws SQLException {
    throw SqlErrors.createSqlException("Can't call ResultSet.insertRow() because it is not updatable.", 139264);
  }

  public void deleteRow() throws SQLException {
    throw SqlErrors.createSqlException("Can't call ResultSet.deleteRow() because it is not updatable.", 139264);
  }

  /**
   * No-op, as are cancelRowUpdates and moveToCurrentRow, because update calls throw and so no
   * changes are ever pending.
   */
  public void refreshRow() throws SQLException {
  }

  public void updateRow() throws SQLException {
    throw SqlErrors.createSqlException("Can't call ResultSet.updateRow() because it is not updatable.", 139264);
  }

  public void cancelRowUpdates() throws SQLException {}

  public void moveToInsertRow() throws SQLException {
    throw SqlErrors.createSqlException("Can't use ResultSet.moveToInsertRow() when it is not updatable.", 139264);
  }

  public void moveToCurrentRow() throws SQLException {}

  public void beforeFirst() throws SQLException {
    // Already before the first row: returns before the forward-only check, so the call succeeds
    // even on a forward-only set.
    if (this.rowIndex == -1) {
      return;
    }
    if (this.type == 1003) {
      throw SqlErrors.createSqlException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.", 139264);
    }

    clearWarnings();
    resetToStart();
    this.rows = null;
  }

  public void afterLast() throws SQLException {
    if (this.type == 1003) {
      throw SqlErrors.createSqlException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.", 139264);
    }

    clearWarnings();
    resetToEnd();
    this.rows = null;
  }

  public boolean isAfterLast() throws SQLException {
    // With 5 rows, rowIndex 5 gives true; an empty set with rowIndex -1 gives false.
    if (this.rowIndex < fetchRows(true)) return false;
    return true;
  }

  public boolean isLast() throws SQLException {
    if (this.rowIndex < 0) return false;
    if (this.rowIndex != fetchRows(true) - 1) return false;
    return true;
  }

  /**
   * Resets to before the first row and steps one forward, so the result is moveRelative's answer
   * for the first row.
   */
  public boolean first() throws SQLException {
    if (this.type == 1003) {
      throw SqlErrors.createSqlException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
    }

    resetToStart();
    return moveRelative(1);
  }

  public boolean last() throws SQLException {
    if (this.type == 1003) {
      throw SqlErrors.createSqlException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
    }

    // Mirror of first: parks the cursor after the end and steps one back.
    resetToEnd();
    return moveRelative(-1);
  }

  /**
   * Allowed on forward-only sets, unlike the other moves.
   */
  public boolean next() throws SQLException {
    clearWarnings();
    return moveRelative(1);
  }

  public boolean previous() throws SQLException {
    if (this.type == 1003) {
      throw SqlErrors.createSqlException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.", 139264);
    }

    clearWarnings();
    return moveRelative(-1);
  }

  public boolean relative(int rows) throws SQLException {
    if (this.type == 1003) {
      throw SqlErrors.createSqlException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
    }

    clearWarnings();
    return moveRelative(rows);
  }

  public void updateObject(int columnIndex, Object x) throws SQLException {
    throw SqlErrors.createSqlException("ResultSet is not updatable.", 139264);
  }

  public int getConcurrency() throws SQLException {
    return 1007;
  }

  public boolean rowUpdated() throws SQLException {
    return false;
  }

  public boolean rowInserted() throws SQLException {
    return false;
  }

  public boolean rowDeleted() throws SQLException {
    return false;
  }

  public boolean absolute(int row) throws SQLException {
    if (this.type == 1003) {
      throw SqlErrors.createSqlException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.", 139264);
    }

    // Rows are numbered from 1, and negative numbers count from the end, so 0 names no row.
    if (row == 0) {
      throw SqlErrors.createSqlException("Row is 0 in ResultSet.absolute(int row).", 139264);
    }

    clearWarnings();

    // Negative rows count back from the end.
    int realRow = row > 0 ? row - 1 : fetchRows(true) + row;

    // With 10 rows, absolute(3) gives 2 and absolute(-1) gives 9; from rowIndex 4, row 2 is
    // reached by moveRelative(-2). absolute(-11) gives -1 and absolute(11) gives 10, both out of
    // range, so the cursor is parked before the start or after the end and false is returned.
    if ((realRow >= 0) && (realRow < fetchRows(true)))
      return moveRelative(realRow - this.rowIndex);
    if (realRow < 0) {
      resetToStart();
    } else {
      resetToEnd();
    }
    return false;
  }
}
