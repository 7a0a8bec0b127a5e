/*
 * Holds a fixed list of rows in memory and walks them with an index cursor. moveCursor shifts the
 * index by a count and either loads that row's array into the inherited current-row field or parks
 * the cursor before the first row or after the last. Every update, insert, delete and
 * move-to-insert-row call throws a read-only error. Custom serialization writes the type, cursor
 * name, columns and then each row padded to the column count. Reading rebuilds the rows as arrays
 * of exactly that length and resets the cursor before the first row.
 */
package com.valsalia.sql.common;

import com.valsalia.global.AbstractArrayList;
import com.valsalia.global.ObjectArrayList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

//
// An in-memory, serializable result set over a list of rows
//
public class MemoryResultSet extends AbstractResultSet implements Serializable
{
  /**
   * Each element is an Object[] of column values, as moveCursor and writeObject cast it.
   */
  private AbstractArrayList rows = null;
  private String cursorName = null;

  private static final long SERIAL_VERSION = 2L;

  public void setStatement(Statement stmt)
  {
    this.statement = stmt;
  }

  public MemoryResultSet(ColumnDescriptor[] columns, AbstractArrayList rowset, String cursorName)
  {
    this.columns = columns;
    // values and columns point at the same descriptor array; readObject sets them up the same way.
    this.values = columns;
    this.rows = rowset;
    this.cursorName = cursorName;
    this.rowIndex = -1; // positioned before the first row
    this.columnNames = ColumnDescriptor.nameIndex(columns);
  }

  public Object clone()
  {
    // The copy shares this instance's column array and row list rather than copying them. Its
    // cursor starts before the first row because the constructor sets the index to -1.
    MemoryResultSet copy = new MemoryResultSet(this.columns, rows, cursorName);
    // The copy reuses this instance's name index instead of the one the constructor just built.
    copy.columnNames = this.columnNames;
    return copy;
  }

  @Override
  protected synchronized boolean moveCursor(int rowCount) throws SQLException
  {
    checkOpen();
    // With three rows and the cursor at -1, a count of 1 lands on row 0. From row 2, a count of 1
    // gives 3, which is past the end, so the cursor goes after the last row and the current row is
    // cleared.
    rowIndex += rowCount;
    if (rowIndex >= 0 && rowIndex < rows.size()) {
      super.rows = (Object[]) rows.get(rowIndex);
      return true;
    }
    else if (rowIndex < 0) {
      positionBeforeFirst();
    }
    else {
      positionAfterLast();
    }
    return false;
  }

  public void close() throws SQLException
  {
    this.closed = true;
    this.values = null;
    this.rows = null;
    this.columns = null;
    this.columnNames = null;
    this.warnings = null;
  }

  protected void positionBeforeFirst() throws SQLException
  {
    rowIndex = -1;
    super.rows = null;
  }

  protected void positionAfterLast() throws SQLException
  {
    // The after-last index equals the row count, so a later move of -1 lands on the last row.
    rowIndex = rows.size();
    super.rows = null;
  }

  public java.lang.String getStoredCursorName()
  {
    return cursorName;
  }

  public int moveRows(boolean accurate) throws SQLException
  {
    // The accurate flag is ignored; the full row count is always known.
    return rows.size();
  }

  public String getCursorName() throws SQLException
  {
    return cursorName;
  }

  public String getTableName()
  {
    return null;
  }

  // The rows are held as they were given: the result set is read only.
  private static SQLException readOnly()
  {
    return com.valsalia.global.ErrorFactory.createException("The result set is read only.", 0x42000);
  }

  public void updateObject(int columnIndex, Object x) throws SQLException
  {
    throw readOnly();
  }

  public void writeRow(boolean[] changed, Object[] rowValues) throws SQLException
  {
    throw readOnly();
  }

  public void writeRow(Object[] rowValues) throws SQLException
  {
    throw readOnly();
  }

  public void updateRow() throws SQLException
  {
    throw readOnly();
  }

  public void insertRow() throws SQLException
  {
    throw readOnly();
  }

  public void deleteRow() throws SQLException
  {
    throw readOnly();
  }

  public void moveToInsertRow() throws SQLException
  {
    throw readOnly();
  }

  /**
   * There is nothing to do here: no row can be changed or inserted, so there is no insert row to
   * leave, no pending update to cancel and nothing to refresh.
   */
  public void moveToCurrentRow() throws SQLException
  {
  }

  public void cancelRowUpdates() throws SQLException
  {
  }

  public void refreshRow() throws SQLException
  {
  }

  public boolean rowUpdated() throws SQLException
  {
    return false;
  }

  public boolean rowInserted() throws SQLException
  {
    return false;
  }

  public boolean rowDeleted() throws SQLException
  {
    return false;
  }

  public int getFetchSize() throws SQLException
  {
    // Every row is already in memory, so the whole row count is reported as the fetch size.
    return rows.size();
  }

  private void writeObject(ObjectOutputStream s) throws IOException
  {
    int columnCount, rowCount;
    try {
      //----- write Static Information
      switch (getType()) { // a scroll-sensitive type is written as scroll-insensitive
      case ResultSet.TYPE_SCROLL_SENSITIVE:
        s.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
        break;
      default:
        s.writeInt(getType());
        break;
      }
      s.writeObject(getStoredCursorName());

      // A null column array or row list is written as a count of 0, so the reader still finds
      // every count it expects.
      columnCount = columns == null ? 0 : columns.length;
      s.writeInt(columnCount);
      for (int i = 0; i < columnCount; i++)
        s.writeObject(columns[i]);

      rowCount = rows == null ? 0 : rows.size();
      s.writeInt(rowCount);
      //----- write Dynamic Information
      for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
        Object[] rowValues = (Object[]) rows.get(rowIndex);
        // Each row writes exactly columnCount objects so readObject can read fixed-size rows. A
        // null row becomes all nulls, a short row is padded with nulls, and a longer row is cut at
        // columnCount.
        if (rowValues == null) {
          // write required, empty row data
          for (int i = 0; i < columnCount; i++)
            s.writeObject(null);
        }
        else if (rowValues.length < columnCount) {
          for (int i = 0; i < rowValues.length; i++)
            s.writeObject(rowValues[i]);
          // fill up columns.length elements
          for (int i = rowValues.length; i < columnCount; i++) {
            s.writeObject(null);
          }
        }
        else {
          for (int i = 0; i < columnCount; i++)
            s.writeObject(rowValues[i]);
        }
      }
    }
    catch (NullPointerException npe) {
      // Only IOException may leave writeObject, so failures are rewrapped with their message but
      // without the original exception as the cause.
      throw new IOException(npe.getMessage());
    }
    catch (SQLException sqle) {
      throw new IOException(sqle.getMessage());
    }
  }

  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
  {
    int columnCount, rowCount;
    //----- Read Static Information
    setType(s.readInt());
    // a deserialized result set is always scroll-insensitive
    this.setType(ResultSet.TYPE_SCROLL_INSENSITIVE);
    cursorName = (String) s.readObject();

    columnCount = s.readInt();
    columns = new ColumnDescriptor[columnCount];
    values = columns;
    for (int i = 0; i < columnCount; i++)
      columns[i] = (ColumnDescriptor) s.readObject();

    rowCount = s.readInt();
    rows = new ObjectArrayList(rowCount);
    //----- Read Dynamic Information
    for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
      // Each buffer has columnCount slots, matching the fixed row width the writer produced.
      Object[] rowBuf = new Object[columnCount];
      // Read from serial stream all rows
      for (int i = 0; i < columnCount; i++)
        rowBuf[i] = s.readObject();
      rows.add((Object) rowBuf);
    }
    //-- Set Real-time Information
    this.fetchDirection = ResultSet.FETCH_FORWARD;
    // Resetting the index to -1, as the constructor does, makes the first forward move read row 0.
    this.rowIndex = -1;
    // Meta Data
    columnNames = ColumnDescriptor.nameIndex(columns);
  }
}
