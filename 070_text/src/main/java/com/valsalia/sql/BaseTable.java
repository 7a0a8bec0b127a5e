package com.valsalia.sql;

import com.valsalia.concurrent.SharedTable;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.index.IndexKey;

import java.sql.SQLException;

/**
 * A session's cursor over a shared TableBase, which handleHolder holds. The records around the
 * current one are read into cursor a window at a time.
 */
public abstract class BaseTable extends TableCursor {
  protected final SqlConnection handleHolder;
  /** True until the table behind the cursor is loaded. */
  protected boolean pendingOpen = true;
  /** Each column's accessor, made when first asked for. */
  protected ColumnAccessor[] fieldBuffers;
  protected RecordBuffer cursor;
  private int rowNumber;

  protected BaseTable(SqlConnection holder, String url) {
    super(holder.getSession(), holder.getInfo());
    handleHolder = holder;
    setTableName(url);
  }

  /** Whether the shared table is still usable. */
  protected abstract boolean checkValid() throws SQLException;

  public abstract boolean atEnd() throws SQLException;

  /** The table's indexes, one getIndexInfo row (Object[13]) each. */
  protected abstract ObjectList getRecordSet(int storageMode, boolean cslMode, String postFixName) throws SQLException;

  private TableBase table() throws SQLException {
    SharedTable table = handleHolder.current();
    if (table == null || !checkValid()) {
      throw SQLState.SQLException("Table " + getName() + " has been closed.", 393216);
    }
    return (TableBase) table;
  }

  @Override
  protected int getColumnCount() throws SQLException {
    return table().getColumnCount();
  }

  /** Null for a column the table can't give, as for an index out of range. */
  @Override
  protected ColumnAccessor getCachedColumn(int i) {
    try {
      if (fieldBuffers[i] == null) {
        fieldBuffers[i] = table().getValueCell(this, i, info.charset);
      }
      return fieldBuffers[i];
    } catch (ArrayIndexOutOfBoundsException | SQLException e) {
      return null;
    }
  }

  @Override
  protected ColumnAccessor getColumnByName(String name) throws SQLException {
    int i = table().findColumn(this, name);
    if (i >= 0) {
      return getCachedColumn(i);
    }
    return "_rowid_".equalsIgnoreCase(name) ? getRowIdColumn() : null;
  }

  @Override
  public int getRowCount() throws SQLException {
    return table().countRecords(false, info.lockTimeout);
  }

  @Override
  public int getRowCountWait(boolean wait) throws SQLException {
    return table().countRecords(wait, info.lockTimeout);
  }

  @Override
  public void moveBeforeFirst() throws SQLException {
    rowNumber = 0;
    cursor.firstRecord = 0;
    cursor.position = 0;
    cursor.filled = 0;
  }

  @Override
  public void moveAfterLast() throws SQLException {
    rowNumber = getRowCount() + 1;
    cursor.firstRecord = rowNumber;
    cursor.position = 0;
    cursor.filled = 0;
  }

  @Override
  public int getRowNumber() throws SQLException {
    return rowNumber;
  }

  @Override
  public byte[] getRowIdBytes() throws SQLException {
    return ByteCodec.encodeInt(rowNumber);
  }

  @Override
  public boolean moveToBytes(byte[] rowId) throws SQLException {
    return setRow(ByteCodec.getInt(rowId, 0, 4));
  }

  @Override
  public boolean moveToKey(IndexKey key) throws SQLException {
    return setRow(key.getRecordNumber());
  }

  @Override
  public boolean moveRelative(int rows) throws SQLException {
    return setRow(rowNumber + rows);
  }

  /**
   * Moves to record n, reading a new window of records when n lies outside the current one. A
   * number past the records moves after the last and returns false.
   */
  private boolean setRow(int n) throws SQLException {
    if (n < 1) {
      moveBeforeFirst();
      return false;
    }
    if (n >= cursor.firstRecord && n < cursor.firstRecord + cursor.filled) {
      cursor.position = n - cursor.firstRecord;
      rowNumber = n;
      return true;
    }
    TableBase table = table();
    cursor.markFilled(0, cursor.blocks);
    cursor.filled = 0;
    int read = table.readRecords(null, n, cursor.blocks, cursor, 0);
    if (read < 1) {
      moveAfterLast();
      return false;
    }
    cursor.firstRecord = n;
    cursor.filled = read;
    cursor.position = 0;
    rowNumber = n;
    return true;
  }

  @Override
  public Object getValue(ColumnAccessor accessor, int i, String charset) throws SQLException {
    if (accessor == getRowIdColumn()) {
      return accessor.getValue();
    }
    if (rowNumber < 1 || atEnd()) {
      throw SQLState.SQLException("No current row in " + getName() + ".", 0x24000);
    }
    TableBase table = table();
    return table.readValue(cursor.data, cursor.position * table.getRecordLength(), 0, accessor, 32, charset);
  }

  @Override
  protected void releaseResources(int mode) throws SQLException {
    SharedTable table = handleHolder.current();
    if (table != null) {
      handleHolder.attach(null);
      table.release(mode, -1);
    }
  }
}
