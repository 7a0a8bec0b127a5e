/*
 * Presents a JDBC ResultSet, which subclasses supply through openResultSet, as a table with a
 * movable row cursor. Column descriptors live in an array that addColumn, setColumns or
 * appendColumn build, and findColumnBy looks names up through an index built on first use; every
 * column change drops that index so it is rebuilt. The cursor field rowPosition is zero-based,
 * with -1 before the first row. move, seekAbsolute, beforeFirst and afterLast keep it in step with
 * the result set's own cursor through relative moves, and the row count comes from fetchRows on
 * that result set.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

abstract class AbstractCursorTable extends AbstractQuery {

  private ColumnDescriptor[] columns;

  protected ColumnDescriptor[] getColumns() {
    return columns;
  }

  /**
   * Built from the current columns on the first findColumnBy call; each method that changes the
   * column array sets it back to null so a stale index is never used.
   */
  private transient com.dorlafen.global.ColumnMap columnIndex = null;

  protected abstract ResultSet openResultSet() throws SQLException;

  protected AbstractCursorTable(String name,
                                com.valsalia.concurrent.StorageConfig config) {
    super(name, config);
    // The new tail list maps the pseudo-names RECNO() and __rowid__ to -2 and -1, which cannot
    // clash with real column positions, since those start at 0.
    setTail(new NamedObjectList());
    (getTail()).putIndex("RECNO()", -2);
    (getTail()).putIndex("__rowid__", -1);
  }

  protected void closeCursor(int executor) throws SQLException {

    if (getHead() != null) {
      getHead().release();
      setHead( (ScanCursor) null);
    }
    // The tail list is dropped even when no head cursor was open.
    setTail( (NamedObjectList) null);
  }

  protected void addColumn(com.dorlafen.sql.ColumnInfo columnInfo) {
    // The new column's index is the current array length, so the first column gets 0 and each
    // later one the next free position.
    ColumnDescriptor newCol = new ColumnDescriptor(this, this, columns == null ? 0 : columns.length,
        columnInfo.getString(),
        columnInfo,
        columnInfo.getCatalogName());
    newCol.setColumnLabel(columnInfo.getColumnLabel());

    if (columns == null) {
      columns = new ColumnDescriptor[] {
          newCol};
    }
    else {
      columns = (ColumnDescriptor[]) com.dorlafen.global.ArrayUtil.append(columns, newCol);
    }
    columnIndex = null;
  }

  protected void setColumns(Object[] columnInfos, boolean original,
                            String encoding) {
    columnIndex = null;
    columns = new ColumnDescriptor[columnInfos.length];
    for (int i = 0; i < columns.length; i++) {
      setColumn(i, columnInfos[i], original, encoding);
    }
  }

  protected void appendColumn(Object columnInfo, boolean original,
                              String encoding) {
    // Requires that columns is already set; the array grows by exactly one slot, for example from
    // length 3 to 4, and the new column is filled in at index 3.
    int base = columns.length;
    columns = (ColumnDescriptor[]) com.dorlafen.global.ArrayUtil.copyRange(columns, 0, base, base + 1);
    setColumn(base, columnInfo, original, encoding);
    columnIndex = null;
  }

  private void setColumn(int index, Object columnInfo, boolean original,
                         String encoding) {
    com.dorlafen.sql.ColumnInfo skCol = ColumnDescriptor.toColumn(columnInfo, encoding);
    String colname = null;
    // The original name (the column label) is used when requested, falling back to the plain name
    // when it is unset.
    if (original)
    {
      colname = skCol.getColumnLabel();
    }
    if (colname == null || colname.length() == 0)
    {
      colname = skCol.getString();
    }
    columns[index] = new ColumnDescriptor(this, this, index, colname, skCol,
                                          skCol.getCatalogName());
    columns[index].setColumnLabel(skCol.getColumnLabel());
  }

  protected ColumnDescriptor findColumnBy(com.dorlafen.global.CompoundName
                                          name) throws SQLException {
    if (this.columns == null) {
      return null;
    }

    if (this.columnIndex == null) {
      this.columnIndex = ColumnDescriptor.buildIndex(this.columns);
    }

    int index = this.columnIndex.get(name);
    ColumnDescriptor column = null;

    // A negative index means the name is not in the map; only a row-id name then gets a column
    // from createRowSet, and any other name returns null.
    if (index < 0) {
      if (com.dorlafen.sql.DbValue.isRowIdColumn(name)) {
        column = createRowSet();
      }
    }
    else {
      column = getColumnAt(index);
    }
    return column;
  }

  protected ColumnDescriptor getColumn(int baseindex,
                                       com.dorlafen.sql.DbValue recorder) {
    return this.columns[baseindex];
  }

  protected int getColumnCount() {
    return columns.length;
  }

  public long getRowCount() {
    try {
      // Any error while counting is swallowed and reported as zero rows.
      return getLimit(false);
    }
    catch (SQLException ex) {
      return 0;
    }
  }

  /**
   * Zero-based row position: -1 before the first row, 0 on the first row, and equal to the row
   * count after the last.
   */
  private transient long rowPosition = -1L;

  public long getLimit(boolean skipErrors) throws SQLException {
    ResultSet q = openResultSet();
    if (q == null) {
      // With no result set open, a fixed count of 10000000 is reported.
      return 10000000L;
    }
    return ( (com.dorlafen.sql.AbstractResultSet) q).fetchRows(skipErrors);
  }

  /**
   * An error from the result set's rewind is thrown, and rowPosition keeps its place.
   */
  public void beforeFirst() throws SQLException {
    // When the cursor is already before the first row, the result set is not touched and only the
    // field is reset.
    if (rowPosition >= 0) {
      openResultSet().beforeFirst();
    }
    rowPosition = -1;
  }

  public void afterLast() throws SQLException {
    // Errors from the result set's afterLast are ignored, and rowPosition is set to the row count
    // either way.
    if (rowPosition < getRowCount()) {
      try {
        openResultSet().afterLast();
      }
      catch (SQLException e) {
      }
    }
    rowPosition = getRowCount();
  }

  public long getRowNumber() throws SQLException {
    // One-based row number: position 0 gives row 1, and the before-first position -1 gives 0.
    return rowPosition + 1;
  }

  public boolean acceptValue(Object arg1) throws SQLException {
    return seekAbsolute(NumericBytes.toLong(arg1));
  }

  public boolean applyFilter(com.valsalia.data.RowCursor pointer) throws SQLException {
    return seekAbsolute(pointer.getCurrentLong());
  }

  private boolean seekAbsolute(long rowIndex) throws SQLException {
    // A target behind the current row rewinds first and then moves forward by the difference. For
    // example, from row 5 to row 3: rewind to row 0, then move by 3 to position 2. From row 5 to
    // row 7 there is no rewind and the move is by 2.
    if (rowIndex < getRowNumber()) {
      beforeFirst();
    }
    return this.move(rowIndex - getRowNumber());
  }

  public boolean move(long moveBy) throws SQLException {
    // When a single step lands on the last counted row, getLimit(true) fetches again with errors
    // skipped, so the row count can grow before the bounds check below.
    if (moveBy == 1 && getRowNumber() + 1 == getRowCount()) {
      this.getLimit(true);
    }

    long newPosition = rowPosition + moveBy;
    // Inside the bounds, the field and the result set move by the same amount. Outside them, the
    // cursor is parked before the first row or after the last. For example, with 10 rows at
    // position 8, a move of 3 gives 11, so afterLast sets position 10 and the method returns
    // false.
    if (newPosition >= 0 && newPosition < getRowCount()) {
      rowPosition = newPosition;
      return openResultSet().relative( (int) moveBy);
    }
    else {
      if (newPosition < 0) {
        beforeFirst();
      }
      else {
        afterLast();
      }
      return false;
    }
  }

  public Object getFieldValue(ColumnDescriptor column, int recordIndex,
                              String rawTypeName)
      throws SQLException {
    // Before the first row there is no current row, so null is returned without reading the result
    // set.
    if (rowPosition < 0) {
      return null;
    }

    return openResultSet().getObject(column.getCachedHash() + 1);
  }

}
