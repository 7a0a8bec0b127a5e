/*
 * Wraps a JDBC ResultSet, obtained from the subclass through openResultSet, as a row set with
 * named columns and a movable cursor. Column descriptions live in a ResultValue array whose name
 * index is built lazily and dropped whenever the columns change. The cursor position currentRow is
 * kept in step with the ResultSet through relative, beforeFirst and afterLast, and is bounded by
 * the row count that fetchBlock reports. saveState, restoreState and applyFilter all reposition
 * through seekToRow using a 1-based row number.
 */
package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ColumnIndex;
import com.valsalia.sql.common.ColumnInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

 abstract class CachedRowSet extends IndexedQueryPlanner {
  protected CachedRowSet(String tableName,com.valsalia.concurrent.OpenOptions configs) {
    super(tableName,configs);
    indexTable=new HandleTable();
    // Registers the two pseudo-column names with negative ids before any real column exists.
    indexTable.put("RECNO()",-2);
    indexTable.put("_rowid_",-1);
  }

   protected abstract ResultSet openResultSet() throws SQLException;

  protected void closeCursor(int rollbackFlag) throws SQLException{
    if(queryExecutor != null){
      queryExecutor.close();
      queryExecutor = null;
    }
    indexTable= null;
  }

  // --------------------------- Columns ---------------------------------

  private ResultValue[] columns;
  private transient ColumnIndex columnIndex = null;

  protected void addColumn(ColumnInfo column) {
    // The new column's position is the current length, so with three columns it gets position 3.
    ResultValue newColumn = new ResultValue(this,this, columns == null ? 0 : columns.length, column.
                                         getName(), column, column.getLabel());
    newColumn.setAlias(column.
                    getAlias());

    if (columns == null) {
      columns = new ResultValue[] {
          newColumn};
    }
    else {
      columns = (ResultValue[])com.valsalia.collect.ArrayOps.append(columns, newColumn);
    }
    columnIndex = null;
  }

  protected void initColumns(Object[] types, boolean useAlias, String tableName) {
    columnIndex = null;
    columns = new ResultValue[types.length];

    for (int i = 0; i < columns.length; i++) {
      ColumnInfo column = ResultValue.toColumn(types[i], tableName);

      String name = null;
      // The alias becomes the name only when asked for and present; otherwise the plain name is
      // used.
      if(useAlias){
        name = column.
            getAlias();
      }
      if( name == null){
        name = column.
            getName();
      }
      columns[i] = new ResultValue(this,this, i, name, column,
                                  column.getLabel());
      columns[i].setAlias(column.
                       getAlias());
    };
  }

  protected ResultValue getColumnByName(String name) throws SQLException {
    if (columns == null) {
      return null;
    }
    if (columnIndex == null) {
      columnIndex = ResultValue.buildIndex(columns);
    };
    int id = columnIndex.indexOf(name);
    // The _rowid_ name, in any letter case, falls back to the row id column only when no real
    // column has that name.
    if (id < 0) {
      if (name.equalsIgnoreCase("_rowid_")) {
        return rowIdColumn();
      }
      else {
        return null;
      }
    }
    return getColumn(id);
  }

  protected ResultValue getColumn(int id) {
    return columns[id];
  }

  protected int getColumnCount() {
    return columns.length;
  }

  // -------------------- Rows and Cursors --------------------------

  public int getRowCount() {
    try {
      return getRowCount(false);
    }
    catch (SQLException ex) {
      return 0;
    }
  }

  public int getRowCount(boolean eof) throws SQLException {
    ResultSet result = openResultSet();
    // Without a result set the count is reported as 10000000; otherwise the result must be an
    // AbstractResultSet for fetchBlock.
    return result == null ? 10000000 :
        ( (com.valsalia.sql.common.AbstractResultSet) result).fetchBlock(eof);
  }

  /** Whether row (from 1) is one of the result's rows, reading to its end. */
  protected boolean isValidRow(int row) throws SQLException {
    return row <= getRowCount(true);
  }

  public void beforeFirstRow() throws SQLException {
    if (currentRow >= 0) {
      openResultSet().beforeFirst();
    }
    // currentRow is reset even if the ResultSet rewind was skipped.
    currentRow = -1;
  }

  public void seekEnd() throws SQLException {
    if (currentRow < getRowCount()) {
      openResultSet().afterLast();
    }
    currentRow = getRowCount();
  }

  /**
   * 0-based index of the current row: -1 before the first row, the row count after the last.
   */
  private transient int currentRow = -1;

  public int getCount() throws SQLException {
    return currentRow + 1;
  }

  public byte[] saveState() throws SQLException {
    return ByteCodec.toBytes(getCount());
  }

  public boolean restoreState(byte[] state) throws SQLException {
    return seekToRow(ByteCodec.toInt(state));
  }

  public boolean applyFilter(ResultCursor reducer) throws SQLException {
    return seekToRow(reducer.getCurrentInt());
  }

  private boolean seekToRow(int row) throws SQLException {
    // Row is 1-based: from count 5, row 3 rewinds to count 0 and then moves 3, while row 7 just
    // moves 2.
    if (row < getCount()) {
      beforeFirstRow();
    }
    return moveRelative(row - getCount());
  }

  public boolean moveRelative(int move) throws SQLException {
    if (move == 1) {
      // When the next row is the last one counted so far, the result is read to its end so the
      // bound check below sees the full count.
      if (getCount() + 1 == getRowCount()) {
        getRowCount(true);
      }
    }
    int target = currentRow + move;
    if (target >= 0 && target < getRowCount()) {
      currentRow = target;
      return openResultSet().relative(move);
    }
    else {
      // Out of range, the cursor is parked before the first or after the last row and false is
      // returned; from row 2, a move of -5 targets -3 and rewinds.
      if (target < 0) {
        beforeFirstRow();
      }
      else {
        seekEnd();
      }
    }
    return false;
  }

  public Object fetchValue(ResultValue column, int rowId,
      String columnName) throws SQLException {
    if(currentRow < 0) {
        return null;
    }
    // JDBC column indexes are 1-based, while ResultValue indexes start at 0.
    return openResultSet().getObject(column.getPosition() + 1);
  }
}
