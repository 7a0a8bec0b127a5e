/*
 * Table over one child result of a parent: initialize appends the given table's columns and picks
 * child number index from that table's parent, and openResultSet then returns that child's result
 * set, so initialize must run first.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.StorageConfig;
import java.sql.ResultSet;
import java.sql.SQLException;

class IndexedResultSet extends AbstractCursorTable {
  protected int index;

  protected SubqueryCache currentResult;

  protected OperationNode parent;

  protected IndexedResultSet(int index, OperationNode parent,
      StorageConfig config) {
    super("", config);
    this.index = index;
    this.parent = parent;
  }

  protected ResultSet openResultSet() throws SQLException {
    return currentResult.resultSet;
  }

  protected void initialize(final TableBase currentTable, final String colName)
      throws SQLException {
    super.appendColumn(currentTable.columnInfo, false, colName);
    currentResult = currentTable.parent.children[index];
  }

  protected void closeCursor(int index) throws SQLException {
    super.closeCursor(index);
  }
}
