package com.valsalia.sql;

import com.valsalia.expression.CloneableValue;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Interface for server specific driver's table implementation.
 */
abstract public class Table
    implements RowInterface {
  private String name = null;

  private String alias = null;

  /**
   * Position in an index shortcut list: -1 is before the first entry, and the list size is past
   * the last.
   */
  private transient int listPosition = -1;

  /**
   * Invoked when the record pointer is at the beginning of the table.
   * @return boolean value
   */
  abstract public boolean BOF();

  /**
   * Invoked when the record pointer is at the end of the table.
   * @return boolean value
   */
  abstract public boolean EOF();

  /**
   * Retrieves the number of fields in this table.
   *
   * @return the number of columns
   */
  abstract protected int getFieldCount();

  /**
   * Gets the record count.
   * @return the record count
   */
  abstract protected long getRecordCount();

  /**
   * Returns the current record pointer.
   * @return the current record pointer.
   */
  abstract public long RECNO();

  /**
   * Registers a TableInfo object which is using this Table object.
   * @param tableInfo TableInfo
   */
  abstract protected void registerInfo(Object tableInfo);

  abstract protected void release() throws SQLException;

  /**
   * Deletes whatever record the pointer is on now, so move it with go or skip first.
   */
  public boolean deleteRow() throws SQLException {
    return this.deleteRow(RECNO());
  }

  /**
   * Deletes the specified row from this <code>Table</code> object and
   * its underlying database.
   * @param rowId The row
   * @return true if the operation is successful; false otherwise
   * @exception SQLException if a database-access error occurs
   */
  abstract public boolean deleteRow(long rowId) throws
      SQLException;

  /**
   * Unregisters a TableInfo object which is using this Table object.
   * @param tableInfo TableInfo
   */
  abstract protected void unregisterInfo(Object tableInfo) throws SQLException;

  /**
   * Indicates whether the current row has been deleted.
   * @return true if the current row has been deleted
   * @exception SQLException if a database-access error occurs
   */
  public abstract boolean deleted()  throws SQLException;

  /**
   * Retrieves the alias of the table.
   *
   * @return alias of the table
   */
  public String getAlias() {
    return alias;
  }

  abstract protected ColumnMetaData getColumnMeta(int index);

  abstract protected ColumnMetaData getColumn(final String columnName) throws
      SQLException;

  /**
   * Retrieves the name of the table.
   *
   * @return name of the table
   */
  public String getName() {
    return name;
  }

  /**
   * Returns the full row content, or null if the record can't be reached.
   * @param includeRecordNumber boolean
   * @param columnInfos Object[]
   * @param key long
   * @param passion int
   * @param encoding String
   * @return Object[]
   * @throws SQLException
   */
  public Object[] getRow(final boolean includeRecordNumber,
                         final Object[] columnInfos, long key, int passion,
                         String encoding) throws
      SQLException {
    // Returns null rather than throwing when the key cannot be reached. Values are read only after
    // go succeeds.
    if (go(key)) {
      // The record number takes the extra last slot. Example: 3 columns with includeRecordNumber
      // give length 4, with the key at index 3.
      Object[] values = new Object[columnInfos.length +
          (includeRecordNumber ? 1 : 0)];
      for (int j = 0; j < columnInfos.length; j++) {
        values[j] = com.valsalia.expression.ValueUtils.fetchValue(columnInfos[j],
            passion, encoding);

      }
      if (includeRecordNumber)
        values[values.length - 1] = new Long(key);
      return values;
    }
    else {
      return null;
    }
  }

  public abstract Object getValue(final ColumnMetaData column,
                                  final int encodingTypeMask) throws
      SQLException;

  /**
   * Moves to the given record and returns the value of the column.
   * @param column Object
   * @param key long
   * @param mask int
   * @throws SQLException
   * @return Object
   */
  public Object getValue(final ColumnMetaData column, final long key,
                         final int mask) throws
      SQLException {
    go(key);
    return getValue(column, mask);
  }

  public Object getValue(final String columnName, final int encodingTypeMask) throws
      SQLException {
    final ColumnMetaData column = getColumn(columnName);
    // An unknown column name fails with an SQLException instead of returning null.
    if (column == null) {
      throw new SQLException("Invalid column name: " + columnName,
                             "Invalid column name", 213249);
    }
    else {
      return getValue(column, encodingTypeMask);
    }
  }

  public Object getValue(final String columnName, final long key,
                         final int encodingTypeMask) throws
      SQLException {
    go(key);
    return getValue(columnName, encodingTypeMask);
  }

  /**
   * Moves the record pointer to the given record.
   *
   * @return <code>true</code> if on a valid row; <code>false</code> otherwise
   * @exception SQLException if a database-access error occurs
   */
  public abstract boolean go(long recno) throws SQLException;

  /**
   * Repositions the current record pointer to the last record.
   */
  public abstract void goBottom();

  /**
   * Setting listPosition to the list size makes skip(list, -1) land on the last entry.
   */
  public void goBottom(ArrayList indexShortCut) {
    goBottom();
    if (indexShortCut != null)
      listPosition = indexShortCut.size();
  }

  /**
   * Repositions the current record pointer to the first record.
   */
  public abstract void goTop();

  /**
   * -1 makes the next skip(list, 1) land on entry 0.
   */
  public void goTop(ArrayList indexShortCut) {
    goTop();
    if (indexShortCut != null)
      listPosition = -1;
  }

  /**
   * Returns the hash code which can be used to organize a HashSet structure.
   */
  public int hashCode(){
    // Based on toHashString, so tables whose alias or name differ only in letter case hash alike.
    return toHashString().hashCode();
  }

  /**
   * Inserts the given row into this <code>Table</code> object
   * and into the database.
   * @return long
   * @param primaryKey Object
   * @param row Object[]
   * @exception SQLException if a database-access error occurs
   */
  public abstract long insertRow(final Object primaryKey, final Object[] row) throws
      SQLException;

  protected abstract boolean hasIndexTag(String tag) throws SQLException;
  protected abstract void applyIndexes(ArrayList indexes,CloneableValue limiter) throws SQLException;

  protected void setAlias(String alias) {
    this.alias = alias;
  }

  protected void setName(String name) {
    this.name = name;
  }

  /**
   * Points this <code> Table </code> object at the next record.
   * @return true if the new current row is valid; false otherwise
   * @exception SQLException if a database-access error occurs
   */
  public boolean skip() throws SQLException {
    // Relies on go to report false when RECNO() + 1 passes the last record.
    return go(RECNO() + 1);
  }

  public boolean skip(final long offset) throws SQLException {
    return go(RECNO() + offset);
  }

  public boolean skip(ArrayList indexShortCut, final int offset) throws
      SQLException {
    if (indexShortCut == null) {
      return go(RECNO() + offset);
    }
    // listPosition is shifted even when the result is out of range, so a later opposite skip can
    // bring it back into range.
    listPosition += offset;
    if ((listPosition >= 0) &&
        (listPosition < indexShortCut.size()))
    {
      // Entries must be Long record numbers; any other type throws ClassCastException.
      go( ( (Long) indexShortCut.get(listPosition)).longValue());
      return true;
    }
    else
      return false;
  }

  public String toHashString(){
    // Alias wins over name. name must be set when alias is null, or toUpperCase runs on null.
    return (alias==null?name:alias).toUpperCase();
  }

  public String toString() {
    return alias == null ? name : alias;
  }

  /**
   * Updates the record at recno with the given cells.
   * @param columnIndex Object
   * @param cells Object[]
   * @param recno long
   * @param passion int
   * @throws SQLException
   */
  public abstract boolean updateRow(Object columnIndex, final Object[] cells,
                                    final long recno, final int passion) throws
      SQLException;

  public boolean updateRow(int[] columnIndexes, final Object[] cells, final int passion) throws
      SQLException {
    // Uses the current record, so position the pointer first.
    return updateRow(columnIndexes, cells, RECNO(), passion);
  }

  /**
   * Returns the begin of the data.
   * @exception java.sql.SQLException
   * @return long
   */
  protected abstract long getDataOffset() throws SQLException;
}
