/*
 * Walks the rows of a MappedTextTable by row number, reading each value through the table's offset
 * index. Column accessors are created through the table on first use and cached by visible
 * ordinal. On construction the cursor takes over the table's handler, name index and converters.
 * On close it hands them back once and then releases the table lock with its cursor id.
 */
package com.valsalia.sql.text;

import com.valsalia.rowset.RowPosition;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.CharUtil;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.AbstractQuery;
import com.valsalia.sql.BaseRecord;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

/**
 * Row cursor over a MappedTextTable. Row numbers are 1-based, with 0 before the first row and count + 1
 * after the last.
 */
class TextCursor extends AbstractQuery {
  private MappedTextTable table;
  private int rowIndex = 0;
  private BaseRecord[] columnCache = null;
  private int cursorId;
  private String columnEncoding;

  protected TextCursor(ColumnMeta column, MappedTextTable table, int mode, FileOptions options) throws SQLException {
    super(column.getTable(), options);
    setAlias(column.getAlias());
    this.table = table;
    this.cursorId = mode;
    this.columnEncoding = options.encoding;
    // The table must be assigned first, since getColumnCount reads the visible column count
    // through it.
    columnCache = new IndexKey[getColumnCount()];
    this.handler = table.context;
    this.nameIndex = table.fieldCache;
    this.converters = table.rowValues;
  }

  /**
   * Column objects are created on first use and cached. An out-of-range index yields null; a
   * creation failure is thrown.
   */
  protected BaseRecord getColumnInfo(int index) {
    try {
      if (columnCache[index] == null)
        columnCache[index] = table.createCursor(this, index, columnEncoding);
      return columnCache[index];
    }
    catch (ArrayIndexOutOfBoundsException a) {
      return null;
    }
    catch (SQLException s) {
      throw new IllegalStateException(s.getMessage(), s);
    }
  }

  /**
   * Name lookup tries the name as given, then "_rowid_" for a row-id accessor. It then retries
   * with the name's bytes re-decoded in the table's encoding: first when a cursor encoding is set,
   * then again from that encoding if the two encodings differ.
   */
  protected BaseRecord findColumn(String name) throws SQLException {
    int index = table.getColumnIndex(name);
    if (index < 0) {
      if (name.equalsIgnoreCase("_rowid_"))
        return createAccessor();
      if (columnEncoding != null)
        index = table.getColumnIndex(ValueConverter.decodeBytes(ValueConverter.toBytes(name, null), table.encoding));
      if (index < 0 && !ValueConverter.valuesEqual(table.encoding, columnEncoding))
        index = table.getColumnIndex(ValueConverter.decodeBytes(ValueConverter.toBytes(name, columnEncoding), table.encoding));
    }
    return index >= 0 ? getColumnInfo(index) : null;
  }

  protected int getColumnCount() throws SQLException {
    return table.tableInfo.pageSize;
  }

  public int getCurrentRowCount() {
    return table.getRowCount(true);
  }

  /**
   * Waits for background indexing so the full count is returned.
   */
  public int fetch(boolean indexRecords) throws SQLException {
    return getCurrentRowCount();
  }

  public void moveAfterLast() throws SQLException {
    rowIndex = getCurrentRowCount() + 1;
  }

  public void moveBeforeFirst() throws SQLException {
    rowIndex = 0;
  }

  /**
   * The key is the row number in bytes; seekTo converts it back.
   */
  public byte[] currentKey() throws SQLException {
    return CharUtil.toBytes(getRowNumber());
  }

  public int getRowNumber() throws SQLException{
    return rowIndex;
  }

  public boolean seekTo(byte[] key) throws SQLException {
    return setRowIndex(CharUtil.toInt(key));
  }

  public boolean matches(RowPosition mark) throws SQLException {
    return setRowIndex(mark.getRow());
  }

  public boolean moveRelative(int rel) throws SQLException {
    return setRowIndex(rowIndex + rel);
  }

  /**
   * The indexed-so-far count is checked first, so a row already indexed is accepted without
   * waiting for loading. For example, row 50 is accepted while 100 rows are indexed. Out-of-range
   * targets leave the cursor before the first row or after the last and return false.
   */
  protected boolean setRowIndex(int index) throws SQLException {
    if (index < 1) {
      this.moveBeforeFirst();
      return false;
    }
    if (index > table.getRowCount(false) && index > getCurrentRowCount()) {
      this.moveAfterLast();
      return false;
    }
    this.rowIndex = index;
    return true;
  }

  public Object getValue(BaseRecord obj, int transform, String enc) throws SQLException {
    return table.readColumnValue(rowIndex, ((IndexKey) obj).index, enc);
  }

  protected void closeCursor(int updateCount) throws SQLException {
    MappedTextTable t = null;
    // Only the first close finds the table set, so state is returned and the lock released once;
    // unlocking happens outside the monitor.
    synchronized (this) {
      if (this.table != null) {
        table.context = this.handler;
        table.fieldCache = this.nameIndex;
        table.rowValues = this.converters;
        t = table;
        table = null;
      }
    }
    if (t != null) t.unlock(cursorId, updateCount);
  }
}
