/*
 * Presents two result sets as one read-only result set whose rows are those of the first part
 * followed by those of the second. Column metadata, qualifier and row values come from the first
 * part. Cursor moves go through moveCursor, which keeps a zero-based rowNumber over the combined
 * rows and positions whichever part holds that row with absolute, copying its current row.
 * Serialization writes the type, qualifier, columns and both parts; readObject rebuilds the column
 * lookup and resets the cursor.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.ReadOnlyResultSet;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A ResultSet that consists of two other resultsets, so that
 * positioning methods are processed upon both resultsets as a
 * whole: the rows of the first one followed by the rows of the
 * second one.
 */
public class CompositeResultSet
    extends ReadOnlyResultSet {
  protected BaseResultSet first;

  protected BaseResultSet second;

  /**
   * creates a new, scroll-insensitive resultset that consists of two
   * other resultsets; columns are taken from the first one.
   */
  public CompositeResultSet(BaseResultSet first, BaseResultSet second) {
    this.first = first;
    this.second = second;
    // moveCursor positions each part with absolute, which JDBC permits only on scrollable result
    // sets.
    first.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
    second.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
    values = first.getRowValues();
    columns = first.getColumnMetas();
    qualifier = first.getQualifier();
    // -1 means before the first row.
    rowNumber = -1;
    columnLookup = com.valsalia.sql.common.ColumnInfo.buildLookup(columns);
  }

  /**
   * Both parts are closed and their references cleared.
   */
  public void close() throws SQLException {
    closed = true;
    if (first != null) {
      first.close();
      first = null;
    }
    if (second != null) {
      second.close();
      second = null;
    }
  }

  /**
   * The combined count is the sum of both parts' scanRows results; moveAfterLast uses it as the
   * index one past the last row.
   */
  public int scanRows(boolean forward) throws SQLException {
    int n1 = first.scanRows(forward);
    int n2 = second.scanRows(forward);
    return n1 + n2;
  }

  protected void moveAfterLast() throws SQLException {
    rowNumber = scanRows(true);
    currentRow = null;
  }

  protected void moveBeforeFirst() throws SQLException {
    rowNumber = -1;
    currentRow = null;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    try {
      int type = getType();
      switch (type) {
        case ResultSet.TYPE_SCROLL_SENSITIVE:
          // A scroll-sensitive type is written as scroll-insensitive; other types are written as
          // they are.
          out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
          break;
        default:
          out.writeInt(getType());
          break;
      }
      out.writeObject(getQualifier());
      int count = columns.length;
      out.writeInt(count);
      for (int i = 0; i < count; i++) {
        out.writeObject(columns[i]);
      }
      out.writeObject(first);
      out.writeObject(second);
    }
    catch (SQLException e) {
      throw new IOException(e.getMessage());
    }
  }

  // reconstruct common properties and read columns
  private void readObject(ObjectInputStream in) throws
      IOException, ClassNotFoundException {
    int type = in.readInt();
    this.setResultSetType(type);
    this.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
    this.qualifier = (String) in.readObject();
    int count = in.readInt();
    values = columns = new ColumnInfo[count];
    for (int i = 0; i < count; i++) {
      columns[i] = (ColumnInfo) in.readObject();
    }
    this.first = (BaseResultSet) in.readObject();
    this.second = (BaseResultSet) in.readObject();
    fetchDirection = ResultSet.FETCH_FORWARD;
    rowNumber = -1;
    columnLookup = com.valsalia.sql.common.ColumnInfo.buildLookup(columns);
  }

  /**
   * Example: with 3 rows in the first part and 2 in the second, rowNumber 4 maps to
   * second.absolute(2), while rowNumber 5 or -1 leaves the cursor after the last or before the
   * first row and returns false.
   */
  protected boolean moveCursor(int offset) throws SQLException {
    checkOpen();
    rowNumber += offset;
    if (rowNumber >= 0 && rowNumber < scanRows(true)) {
      if (rowNumber < first.scanRows(true)) {
        first.absolute(rowNumber + 1);
        currentRow = first.getCurrentRow();
      }
      else {
        second.absolute(rowNumber + 1 - first.scanRows(true));
        currentRow = second.getCurrentRow();
      }
      return true;
    }
    else {
      if (rowNumber < 0) {
        moveBeforeFirst();
      }
      else {
        moveAfterLast();
      }
      return false;
    }
  }
}
