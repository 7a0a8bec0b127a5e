/*
 * Presents a JDBC result set, supplied by the subclass, as a table with a movable cursor, and lets
 * inserts, updates and deletes pass through to that result set when allowed. Columns are kept as
 * ResultValue entries whose array position is their zero-based index, plus one for JDBC calls. A
 * name index over them is built on first lookup and dropped whenever the columns change. The
 * cursor position is kept here and the result set is moved in step with it, so both must be moved
 * through these methods. Writes require the insertable flag and a BaseResultSet, and each change
 * is reported to the attached cursor, if any.
 */
package com.valsalia.sql;

abstract class ResultSetDataSet
    extends ReadOnlyTable {
  private ResultValue[] columns;
  private transient com.dorlafen.global.NameIndex
      columnIndex = null;

  /**
   * Zero-based row of the cursor: -1 before the first row and equal to the row count after the
   * last; getPosition reports it one-based.
   */
  private transient long cursorPos = -1;
  private boolean insertable;

  protected abstract java.sql.ResultSet getResultSet() throws
      java.sql.SQLException;

  protected ResultValue[] getColumns() {
    return columns;
  }

  protected ResultSetDataSet(final String name,
                             final com.dorlafen.concurrent.ConnectOptions connection) {
    super(name, connection);

    // The buffer maps RECNO() and __rowid__ to the negative indexes -2 and -1, apart from real
    // columns, which start at 0.
    this.setBuffer(new ValueMap());
    this.getBuffer().putIndex("RECNO()", -2);
    this.getBuffer().putIndex("__rowid__", -1);
  }

  protected void closeWithState(final int sessionState) throws
      java.sql.SQLException {
    // The cursor is closed and unset before the buffer is dropped.
    if (this.getCursor() != null) {
      this.getCursor().close();
      this.setCursor( (ResultCursor) null);
    }
    this.setBuffer( (ValueMap) null);
  }

  protected void addColumn(com.dorlafen.sql.Column column) {
    // The new column takes the next free index, which is the current column count, or 0 when there
    // are no columns yet.
    ResultValue rv = new ResultValue(this,
                                     this, this.columns == null ? 0 : this.columns.length,
                                     column.getName(), column, column.getLabel());
    rv.setLabel(column.getLabel());
    if (columns == null) {
      columns = new ResultValue[] {
          rv};
    }
    else {
      columns = (ResultValue[]) com.dorlafen.global.ArgumentUtil.append(columns,
          rv);
    }
    // The name index is stale once a column is added; findColumn rebuilds it on the next lookup.
    this.columnIndex = null;
  }

  protected void setColumns(Object[] objects, boolean ignoreAlias,
                            String tableAlias) {
    columnIndex = null;
    // The old columns are replaced, not merged; the new array has exactly one entry per given
    // object.
    columns = new ResultValue[objects.length];
    for (int i = 0; i < columns.length; i++) {
      setColumn(i, objects[i], ignoreAlias, tableAlias);
    }
  }

  protected void appendColumn(Object object, boolean ignoreAlias,
                              String tableAlias) {
    // Unlike addColumn, this needs columns to be set already, since its length is read first. With
    // 3 columns, copyRange yields a 4-slot array holding the old 3, and slot 3 is filled next.
    int i = columns.length;
    columns = (ResultValue[]) com.dorlafen.global.ArgumentUtil.copyRange( (Object) columns, 0,
        i, i + 1);
    setColumn(i, object, ignoreAlias, tableAlias);
    columnIndex = null;
  }

  private void setColumn(int i, Object object, boolean ignoreAlias,
                         String tableAlias) {
    com.dorlafen.sql.Column column = ResultValue.toColumn(object, tableAlias);
    String
        rs = null;
    // The label becomes the name only when ignoreAlias is set and the label is not null; otherwise
    // the column name is used, and the label is kept separately in both cases.
    if (ignoreAlias) {
      rs = column.getLabel();
    }
    if (rs == null) {
      rs = column.getName();
    }
    columns[i] = new ResultValue(this,
                                 this, i, rs, column, column.getLabel());
    columns[i].setLabel(column.getLabel());
  }

  protected ResultValue findColumn(com.dorlafen.global.ColumnRef rr) throws
      java.sql.SQLException {
    // With no columns nothing is looked up, and no row-id column is offered either.
    if (columns == null) {
      return null;
    }
    if (columnIndex == null) {
      columnIndex = ResultValue.buildIndex(columns);
    }
    int i = columnIndex.indexOf(rr);
    ResultValue
        rv = null;
    // A reference missing from the index yields a new row-id column only if Column.isSpecialColumn
    // accepts it; otherwise the result is null.
    if (i < 0) {
      if (com.dorlafen.sql.Column.isSpecialColumn(rr)) {
        rv = createRowIdColumn();
      }
    }
    else {
      rv = this.getColumnAt(i);
    }
    return rv;
  }

  protected ResultValue getColumn(int i, com.dorlafen.sql.Column tv) {
    return columns[i];
  }

  protected int getColumnCount() {
    return columns == null ? 0 : columns.length;
  }

  public long getRowCount() {
    // A failing row count reads as 0 rows.
    try {
      return this.getMaxBytes(false);
    }
    catch (java.sql.SQLException ex) {
      return 0;
    }
  }

  public long getMaxBytes(boolean lazy) throws java.sql.SQLException {
    java.sql.ResultSet
        rs = this.getResultSet();
    // Without a result set the count is the fixed value 10000000.
    if (rs == null) {
      return 10000000;
    }
    else {
      return ( (com.dorlafen.sql.BaseResultSet) rs).getRowCount(lazy);
    }
  }

  public void beforeFirst() throws java.sql.SQLException {
    // The result set is rewound only if the cursor has reached a row; errors are ignored, and the
    // position is reset either way.
    if (this.cursorPos >= 0) {
      try {
        getResultSet().beforeFirst();
      }
      catch (java.sql.SQLException ex) {
      }
    }
    cursorPos = -1;
  }

  public void afterLast() throws java.sql.SQLException {
    // The result set is moved only when the cursor is not already past the end, and the position
    // becomes the current row count.
    if (this.cursorPos < getRowCount()) {
      try {
        getResultSet().afterLast();

      }
      catch (java.sql.SQLException ex1) {
      }
    }
    cursorPos = getRowCount();
  }

  public long getPosition() throws java.sql.SQLException {
    return this.cursorPos + 1;
  }

  public boolean acceptValue(Object object) throws java.sql.SQLException {
    return moveTo(RowKeyUtil.toRowid(object));
  }

  public boolean applyFilter(com.valsalia.sql.ByteCursor b2) throws
      java.sql.SQLException {
    return moveTo(b2.getCurrentValue());
  }

  /**
   * pos is one-based, like getPosition. A backward target first rewinds to before the first row,
   * so the relative step that follows is forward for any target of 0 or more. Example: at position
   * 5, moving to 3 rewinds to 0 and then steps 3, leaving cursorPos at 2.
   */
  private boolean moveTo(long pos) throws java.sql.SQLException {
    if (pos < this.getPosition()) {
      beforeFirst();
    }
    return moveRelative(pos - this.getPosition());
  }

  public boolean moveRelative(long offset) throws java.sql.SQLException {
    // With 10 rows and cursorPos 8, position 9 plus one equals the count, so the count is asked
    // for again before stepping to cursorPos 9; its return value is discarded.
    if (offset == 1 && this.getPosition() + 1 == this.getRowCount()) {
      getMaxBytes(true); // refresh the row count before reaching the last known row
    }
    long pos = cursorPos + offset;
    // In range, the kept position and the result set move by the same offset; out of range, the
    // cursor is parked before the first or after the last row and the move fails.
    if (pos >= 0 && pos < this.getRowCount()) {
      cursorPos = pos;
      return this.getResultSet().relative( (int) offset);
    }
    else {
      if (pos < 0) {
        beforeFirst();
      }
      else {
        afterLast();
      }
      return false;
    }
  }

  public Object fetchValue(ResultValue rv, int recno,
                           String code) throws java.sql.SQLException {

    // Before the first row there is no current row, so no value is read.
    if (this.cursorPos < 0) {
      return null;
    }
    // ResultValue indexes are zero-based while JDBC columns start at 1.
    return this.getResultSet().getObject(rv.getIndex() + 1);
  }

  protected boolean isInsertable() {
    return insertable;
  }

  protected void setInsertable(boolean insertable) {
    this.insertable = insertable;
  }

  protected Object execute(com.dorlafen.sql.Column[] av,
                         Object[] values,
                         ResultHolder holder) throws java.sql.SQLException {
    // Without the insertable flag and a BaseResultSet, the read-only error below is thrown
    // instead.
    if (this.isInsertable() &&
        this.getResultSet() instanceof com.dorlafen.sql.BaseResultSet) {
      com.dorlafen.sql.BaseResultSet rs = (com.dorlafen.sql.BaseResultSet) this.
          getResultSet();
      rs.moveToInsertRow();
      for (int i = 0; i < av.length; i++) {
        rs.updateObject(av[i].getIndex() + 1, values[i]);
      }
      Object[] old = null;
      // The updated values are copied only when a cursor will receive them, and before insertRow
      // is called.
      if (this.getCursor() != null) {
        old = com.dorlafen.global.ArgumentUtil.copyOf(rs.getUpdatedValues());
      }
      rs.insertRow();
      // The new row's id is taken as the result set's row count after the insert, read with lazy
      // set to true.
      long rowid = rs.getRowCount(true);
      if (this.getCursor() != null) {
        this.getCursor().fireBefore(rowid,
                                    old, getOptions().encoding);
      }

      if (ResultHolder.hasData(holder)) {
        // The holder's single BIGINT __rowid__ column and its row list are made on first use; each
        // insert then adds a one-element row holding the id.
        if (holder.rowSource == null) {
          holder.metaTable = new com.dorlafen.sql.Column(null, 0,
                                            "__rowid__", java.sql.Types.BIGINT,
                                            0, 11, 0, 0,
                                            null);
          holder.rowSource = new com.dorlafen.global.ExprList(1);
        }
        holder.rowSource.add(new Object[] {
                            com.dorlafen.global.ValueUtil.box(rowid)
        });
      }

      return com.dorlafen.global.ValueUtil.box(rowid);
    }
    throw com.dorlafen.global.ExceptionFactory.create(
        "Can not insert row for read-only table.",
        40960);
  }

  protected int fetchCount(com.dorlafen.sql.Column[] av, java.sql.ResultSet objects) throws
      java.sql.SQLException {
    if (this.isInsertable() &&
        this.getResultSet() instanceof com.dorlafen.sql.BaseResultSet) {
      com.dorlafen.sql.BaseResultSet rs = (com.dorlafen.sql.BaseResultSet) this.
          getResultSet();
      int count = 0;
      com.valsalia.sql.ResultCursor cursor = this.getCursor();
      Object[] old = null;
      // The result set is put on its insert row once, before the loop, and every source row is
      // written there.
      rs.moveToInsertRow();
      // Source column i+1 is written to av[i]; an empty source inserts nothing and returns 0.
      while (objects.next()) {
        for (int i = 0; i < av.length; i++) {
          rs.updateObject(av[i].getIndex() + 1,
                          objects.getObject(i + 1));
        }
        if (cursor != null) {
          old = com.dorlafen.global.ArgumentUtil.copyOf(rs.getUpdatedValues());
        }

        rs.insertRow();
        if (cursor != null) {
          cursor.fireBefore(rs.getRowCount(true), old, getOptions().encoding);
        }
        count++;
      }
      return count;
    }
    throw com.dorlafen.global.ExceptionFactory.create(
        "Can not insert rows for read-only table.",
        40960);
  }

  protected Object computeResult(Object keyObject,
                               Object av_vv,
                               Object[] valueObjects,
                               Object[] myobjects,
                               int[] refs,
                               boolean int0) throws java.sql.SQLException {
    if (this.isInsertable() &&
        this.getResultSet() instanceof com.dorlafen.sql.BaseResultSet) {
      com.dorlafen.sql.BaseResultSet rs = (com.dorlafen.sql.BaseResultSet) this.
          getResultSet();
      long rowid = RowKeyUtil.toRowid(keyObject);
      com.dorlafen.sql.Column[] av;
      // av_vv is either one Column[] matching valueObjects, or a Column[][] of column groups. refs
      // lists the positions whose values must be worked out from myobjects: through
      // Operators.resolve, or, for a group target holding a SubqueryValue, its row values sized to
      // the group.
      if (av_vv instanceof com.dorlafen.sql.Column[]) {
        av = (com.dorlafen.sql.Column[]) av_vv;
        if (refs != null) {
          for (int i = 0; i < refs.length; i++) {
            valueObjects[refs[i]] = com.valsalia.country.Operators.resolve(
                myobjects[refs[i]],
                getOptions().mode, getOptions().encoding);
          }
        }
      }
      else {
        com.dorlafen.sql.Column[][] vvv = (com.dorlafen.sql.Column[][]) av_vv;
        if (refs != null) {
          for (int i = 0; i < refs.length; i++) {
            if (myobjects[refs[i]] instanceof SubqueryValue) {
              SubqueryValue sqv = (SubqueryValue) myobjects[
                  refs[i]];
              valueObjects[refs[i]] = sqv.getRowValues(vvv[refs[i]].length,
                  getOptions().mode, getOptions().encoding);
            }

            else {
              valueObjects[refs[i]] = com.valsalia.country.Operators.resolve(
                  myobjects[refs[i]],
                  getOptions().mode, getOptions().encoding);
            }
          }
        }
         // The list capacity is only an estimate taken from the first group's width.
         com.dorlafen.global.ExprList columns = new com.dorlafen.global.ExprList(vvv.length * vvv[
            0].length);
        com.dorlafen.global.ExprList
            values = new com.dorlafen.global.ExprList(vvv.length * vvv[
            0].length);

        // Groups are flattened into parallel column and value lists. Example: groups [a] and [b,
        // c] with values 1 and {2, 3} give columns a, b, c and values 1, 2, 3. A multi-column
        // group needs an Object[] of exactly its width, or an SQLException with code 139299 is
        // raised.
        for (int j = 0; j < vvv.length; j++) {
          if (vvv[j].length == 1) {
            columns.add(vvv[j][0]);
            values.add(valueObjects[j]);
          }

          else {
            if (valueObjects[j] instanceof Object[]) {
              Object[] objects = (Object[]) valueObjects[j];
              if (objects.length == vvv[j].length) {
                for (int k = 0; k < vvv[j].length; k++) {
                  columns.add(vvv[j][k]);
                  values.add(objects[k]);
                }
              }
              else {
                throw com.dorlafen.global.ExceptionFactory.create(
                    "The value count of update batch column list should be " +
                    vvv[j].length + ", not " + objects.length,
    		  139299);
              }
            }
            else {
              throw com.dorlafen.global.ExceptionFactory.create(
                  "Update batch column list need " + vvv[j].length + " values",
                  139299);
            }
          }
        }
        av = new com.dorlafen.sql.Column[columns.size()];
        columns.copyInto(av);
        valueObjects = values.toArray();
      }
      // The row id is used as a JDBC absolute row number, cast to int; if that row does not exist,
      // nothing is updated and null is returned.
      if (rs.absolute( (int) rowid)) {
        for (int i = 0; i < av.length; i++) {
          rs.updateObject(av[i].getIndex() + 1, valueObjects[i]);
        }
        Object[] old = null, val = null;
        // The original and updated values are copied before updateRow, and only when a cursor will
        // be told of the change.
        if (this.getCursor() != null) {
          old = com.dorlafen.global.ArgumentUtil.copyOf(rs.getOriginalValues());
          val = com.dorlafen.global.ArgumentUtil.copyOf(rs.getUpdatedValues());
        }
        rs.updateRow();

        if (this.getCursor() != null) {
          this.getCursor().fireAll(rowid, old, val, getOptions().encoding);
        }
        // A successful update returns the key it was given.
        return keyObject;
      }
      return null;
    }
    throw com.dorlafen.global.ExceptionFactory.create(
        "Can not update row for read-only table.",
        40960);
  }

  protected boolean checkValue(Object keyObject, boolean aw) throws
      java.sql.SQLException {
    if (this.isInsertable() &&
        this.getResultSet() instanceof com.dorlafen.sql.BaseResultSet) {
      com.dorlafen.sql.BaseResultSet rs = (com.dorlafen.sql.BaseResultSet) this.
          getResultSet();
      long rowid = RowKeyUtil.toRowid(keyObject);
      // The cursor is told of the row and its original values before deleteRow removes it; true
      // means a row was deleted, false that no row has that id.
      if (rs.absolute( (int) rowid)) {
        if (this.getCursor() != null) {
          this.getCursor().fireAfter(rowid,
                                     rs.getOriginalValues(), getOptions().encoding);
        }
        rs.deleteRow();
        return true;
      }
      return false;
    }
    throw com.dorlafen.global.ExceptionFactory.create(
        "Can not delete row for read-only table.",
        40960);
  }
}
