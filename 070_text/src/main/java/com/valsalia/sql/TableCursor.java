package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.index.IndexKey;
import com.valsalia.sql.common.TableContext;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Properties;

/**
 * A cursor over the rows of an open table. Rows are numbered from 1; 0 is before the first and
 * the row count + 1 after the last. Columns are numbered from 0, and each comes as a
 * ColumnAccessor.
 */
public abstract class TableCursor extends TableContext {
  protected final SessionHandle session;
  protected final ConnectionInfo info;
  private Properties options;
  private boolean released;
  private ColumnAccessor rowIdColumn;

  protected TableCursor(SessionHandle session, ConnectionInfo info) {
    super(null);
    this.session = session;
    this.info = info;
  }

  /** The options a statement gave with the table. */
  protected void setOptions(Properties options) {
    this.options = options;
  }

  public String getName() {
    return getTableName();
  }

  protected abstract ColumnAccessor getCachedColumn(int i);

  protected abstract ColumnAccessor getColumnByName(String name) throws SQLException;

  protected abstract int getColumnCount() throws SQLException;

  public abstract int getRowCount() throws SQLException;

  /** The row count, waiting for a table still being scanned when wait is true. */
  public abstract int getRowCountWait(boolean wait) throws SQLException;

  public abstract void moveAfterLast() throws SQLException;

  public abstract void moveBeforeFirst() throws SQLException;

  public abstract byte[] getRowIdBytes() throws SQLException;

  public abstract int getRowNumber() throws SQLException;

  public abstract boolean moveToBytes(byte[] rowId) throws SQLException;

  public abstract boolean moveToKey(IndexKey key) throws SQLException;

  public abstract boolean moveRelative(int rows) throws SQLException;

  /** The value of column i at the current row; charset is that of text kept as bytes. */
  public abstract Object getValue(ColumnAccessor accessor, int i, String charset) throws SQLException;

  protected abstract void releaseResources(int mode) throws SQLException;

  /** The _rowid_ pseudo column: the current row's number. */
  protected ColumnAccessor getRowIdColumn() {
    if (rowIdColumn == null) {
      rowIdColumn = new ColumnAccessor() {
        @Override
        public Object getValue() throws SQLException {
          return Integer.valueOf(getRowNumber());
        }
      };
      rowIdColumn.setName("_rowid_");
      rowIdColumn.setType(Types.INTEGER);
      rowIdColumn.setPrecision(10);
      rowIdColumn.setLength(4);
    }
    return rowIdColumn;
  }

  /** Releases the cursor once; later calls do nothing. */
  public void release(int mode) throws SQLException {
    synchronized (this) {
      if (released) {
        return;
      }
      released = true;
    }
    releaseResources(mode);
  }
}
