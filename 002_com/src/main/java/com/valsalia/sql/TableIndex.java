/*
 * Looks up rows of Object[] by column name and value, in memory. Column names are mapped to
 * positions when the index is built. Each column's hash index is built on its first lookup and
 * dropped when setSortColumns reorders the rows. Keys are compared as strings converted with the
 * table's encoding. An index entry is either a row number (non-negative) or a negative group key
 * into duplicateRows that holds the int[] of rows sharing that value; Integer.MIN_VALUE from get
 * means the key is absent.
 */
package com.valsalia.sql;

import com.valsalia.collect.Constants;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.TypeConverter;
import java.sql.SQLException;

public class TableIndex
{
  /**
   * Any negative position counts as an unknown column, reported with code 213249.
   */
  private final int getColumnNumber(String column) throws SQLException {
    int i = this.columnIndex.get(column);
    if (i < 0) {
      throw ErrorFactory.create("Table " + 
        this.tableName + " has not column " + column, 213249);
    }
    return i;
  }
  
  // Negative keys above Integer.MIN_VALUE point to the row numbers that share one value
  private com.valsalia.collect.IntObjectMap duplicateRows = new com.valsalia.collect.IntObjectMap();
  /**
   * Decremented before use, so the first group key handed out is -2, then -3, and so on.
   */
  private transient int lastDuplicateKey = -1;
  private final int nextDuplicateKey() {
    synchronized (this.duplicateRows) {
      return --this.lastDuplicateKey;
    }
  }
  
  public TableIndex(String tableName, String[] columns, com.valsalia.collect.ObjectList rows, String encoding) {
    this.tableName = tableName;
    this.columnNames = columns;
    this.columnIndex = new com.valsalia.collect.ColumnIndex(20, true);
    for (int i = 0; i < columns.length; i++)
      this.columnIndex.put(columns[i], i); 
    // A null row list becomes an empty one, so every lookup misses instead of failing.
    this.rows = (rows == null) ? new com.valsalia.collect.ObjectList() : rows;
    this.encoding = encoding;
  }
  /**
   * All names are resolved before sorting, so an unknown column throws before any row moves.
   */
  public void setSortColumns(String[] columnNames) throws SQLException {
    int[] columns = new int[columnNames.length];
    for (int i = 0; i < columnNames.length; i++)
      columns[i] = getColumnNumber(columnNames[i]); 
    synchronized (this) {
      this.rows.sort(columns, this.encoding);
      // Cached indexes hold row numbers from before the sort, so rebuild them on the next search
      this.columnIndexes = null;
      // The group map and counter are reset with the indexes, so group keys start again at -2.
      this.duplicateRows = new com.valsalia.collect.IntObjectMap();
      this.lastDuplicateKey = -1;
    }
  }
  
  private Object[] getRow(int row) throws SQLException {
    return (Object[])this.rows.get(row);
  }
  private Object getValue(int row, int column) throws SQLException {
    Object[] currentRow = getRow(row);
    return currentRow[column];
  }
  public int getIntValue(int row, String column) throws SQLException {
    Object value = getValue(row, getColumnNumber(column));
    return TypeConverter.toInt(value, this.encoding);
  }
  public short getShortValue(int row, String column) throws SQLException {
    Object value = getValue(row, getColumnNumber(column));
    return TypeConverter.toShort(value, this.encoding);
  }
  public String getStringValue(int row, String column) throws SQLException {
    Object value = getValue(row, getColumnNumber(column));
    return TypeConverter.toStringValue(value, this.encoding);
  }
  private String tableName;
  private String normalizeKey(Object o) throws SQLException {
    return TypeConverter.toStringValue(o, this.encoding);
  }
  private String encoding;
  private String[] columnNames;
  private com.valsalia.collect.ColumnIndex columnIndex;
  private com.valsalia.collect.ObjectList rows;
  /**
   * Three cases. An absent key stores the row number. A single row becomes a new two-row group. An
   * existing group gets the row appended. For example, "x" at row 3 stores 3; "x" at row 8 makes
   * group -2 = {3, 8} and maps "x" to -2; "x" at row 9 makes it {3, 8, 9}.
   */
  private synchronized void addKey(com.valsalia.collect.ColumnIndex index, String key, int rowId) throws SQLException {
    int oldKey = index.get(key);
    if (oldKey < 0) {
      if (oldKey > Integer.MIN_VALUE) {
        int[] rowIds = (int[])this.duplicateRows.get(oldKey);
        int[] newRowIds = com.valsalia.collect.ArrayOps.append(rowIds, rowId);
        this.duplicateRows.put(oldKey, newRowIds);
        return;
      } 
      index.put(key, rowId);
      return;
    } 
    int[] initValues = { oldKey, rowId };
    oldKey = nextDuplicateKey();
    this.duplicateRows.put(oldKey, initValues);
    index.put(key, oldKey);
  }
  private com.valsalia.collect.ColumnIndex[] columnIndexes;
  private boolean valueEquals(int row, int column, Object value) throws SQLException {
    Object rowValue = getValue(row, column);
    // A match counts only when the evaluation returns the Boolean.TRUE instance.
    return (com.valsalia.aggregate.ExprUtil.evaluate(37, rowValue, value, 8, this.encoding) == Boolean.TRUE);
  }
  private synchronized int lookupKey(String column, Object key) throws SQLException {
    int columnNumber = getColumnNumber(column);
    if (this.columnIndexes == null)
      this.columnIndexes = new com.valsalia.collect.ColumnIndex[this.columnNames.length]; 
    com.valsalia.collect.ColumnIndex index = this.columnIndexes[columnNumber];
    if (index == null) {
      // Rows are added in ascending order, so each group array lists its row numbers in ascending
      // order.
      index = new com.valsalia.collect.ColumnIndex(this.rows.size() * 3 / 2, true);
      this.columnIndexes[columnNumber] = index;
      for (int row = 0; row < this.rows.size(); row++) {
        String keyValue = normalizeKey(getValue(row, columnNumber));
        addKey(index, keyValue, row);
      } 
    } 
    return index.get(normalizeKey(key));
  }
  
  /**
   * A single row gives a one-element array, a group gives its stored array, and a miss gives the
   * shared empty array.
   */
  public int[] findRows(String column, Object key) throws SQLException {
    int result = lookupKey(column, key);
    if (result >= 0)
      return new int[] { result }; 
    if (result > Integer.MIN_VALUE)
      return (int[])this.duplicateRows.get(result); 
    return Constants.EMPTY_INT_ARRAY;
  }
  
  /**
   * For a group this returns the lowest row number; otherwise the raw entry, so a miss returns
   * Integer.MIN_VALUE.
   */
  public int findFirstRow(String column, Object key) throws SQLException {
    int result = lookupKey(column, key);
    if (result < 0 && result > Integer.MIN_VALUE)
      return ((int[])this.duplicateRows.get(result))[0]; 
    return result;
  }
  
  /**
   * A miss on the key returns the raw not-found value, while candidates with no match on column1
   * return -1. column1 is resolved only after the key lookup, so an unknown column1 throws only
   * when the key is found.
   */
  public int findRowByValue(String column, Object key, String column1, Object value) throws SQLException {
    int row = lookupKey(column, key);
    if (row < 0) {
      if (row <= Integer.MIN_VALUE)
        return row; 
      int[] rows = (int[])this.duplicateRows.get(row);
      int columnNumber = getColumnNumber(column1);
      for (int i = 0; i < rows.length; i++) {
        if (valueEquals(rows[i], columnNumber, value))
          return rows[i]; 
      } 
      return -1;
    } 
    int columnNo = getColumnNumber(column1);
    if (valueEquals(row, columnNo, value))
      return row; 
    return -1;
  }
  
  /**
   * Both extra columns must match, and the first candidate in ascending row order wins; column2 is
   * checked only after column1 matches.
   */
  public int findRowByValues(String column, Object key, String column1, Object value1, String column2, Object value2) throws SQLException {
    int row = lookupKey(column, key);
    if (row < 0) {
      if (row <= Integer.MIN_VALUE)
        return row; 
      int[] rows = (int[])this.duplicateRows.get(row);
      int column1No = getColumnNumber(column1);
      int column2No = getColumnNumber(column2);
      for (int i = 0; i < rows.length; i++) {
        if (valueEquals(rows[i], column1No, value1) && 
          valueEquals(rows[i], column2No, value2))
          return rows[i]; 
      } 
      return -1;
    } 
    int column1No = getColumnNumber(column1);
    if (valueEquals(row, column1No, value1)) {
      int column2No = getColumnNumber(column2);
      if (valueEquals(row, column2No, value2))
        return row; 
    } 
    return -1;
  }
}
