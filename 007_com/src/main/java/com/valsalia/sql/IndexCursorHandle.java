package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.ConnectOptions;

/**
 * Base for tables whose rows are addressed by their key bytes, as ResultSetBase is the base for
 * tables addressed by a long row key. DataTable, BinaryField and ResultCursor reach the rows
 * through these members; this release's text and XML tables are row-key tables.
 */
public abstract class IndexCursorHandle extends AbstractTable
{
  protected IndexCursorHandle(String fileName, String tag, int query, int colCount, int capacity, int execCode)
      throws SQLException
  {
    super(fileName, tag, query, colCount, capacity, execCode);
  }

  protected abstract boolean readRow(DataTable statement, Object key, ResultStore buffer, int state,
      ConnectOptions opts) throws SQLException;

  protected abstract byte[] offsetRow(DataTable statement, Object row, long offset) throws SQLException;

  protected abstract void prepareWrite() throws SQLException;

  protected abstract byte[] insertRow(DataTable statement, com.dorlafen.sql.Column[] columns, Object[] values,
      ResultHolder buffer, ConnectOptions opts, String encoding) throws SQLException;

  protected abstract Object updateRow(DataTable statement, byte[] row, Object value, Object[] values,
      Object[] previous, int[] columns, boolean trueOnly, ConnectOptions opts, String encoding) throws SQLException;

  protected abstract boolean deleteRow(DataTable statement, byte[] row, boolean unique, ConnectOptions opts,
      String encoding) throws SQLException;

  protected abstract boolean isDeleted(Object slot) throws SQLException;

  protected abstract byte[] emptyRow() throws SQLException;

  protected abstract byte[] defaultRow() throws SQLException;

  protected abstract long countRows(TableStatementBase statement, Object key, long offset) throws SQLException;

  protected abstract int getFetchSize() throws SQLException;
}
