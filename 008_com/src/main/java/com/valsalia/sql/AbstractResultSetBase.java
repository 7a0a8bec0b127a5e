/*
 * Wraps a table handle as a result set: row counting, cursors, updates, deletes, keys and locking
 * are forwarded to the handle or to the table it returns, and per-column expressions are cached.
 * The constructor attaches the handle and adds a reference to it; release hands back the current
 * record, closes the handle and drops the cache, so methods that read tableHandle cannot be used
 * after it. Subclasses supply the current record through getRecord and also do the row moves and
 * row inserts. Many calls pass that record to the handle.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.global.CompoundName;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.sql.Column;

public abstract class AbstractResultSetBase extends WritableTable {

  /**
   * Keyed by Column object with the SourceColumn the handle built for it; set to null by release.
   */
  protected ObjectHashMap cache =  new ObjectHashMap();

  protected void onOpen() {}

  protected boolean needsSeparateLock() throws SQLException {
     return getTable().requiresSeparateLock();
  }

  // Returns the cached expression for a column; a null column is looked up by its number.
  @Override
  protected SourceColumn getColumnExpression(int rowNumber, Column column) {
    SourceColumn result = null;
    try {
      // A null column is resolved by rowNumber; an index out of range or an SQLException from the
      // handle gives a null result rather than an exception.
      if (column == null) column = tableHandle.getColumn(rowNumber);
      if (column == null) {
        // Nonexistent column, so return null:
      } else {
        // An expression is built once per column and reused, so later lookups of the same column
        // return the same SourceColumn object.
        result = (SourceColumn) cache.lookup(column);
        if (result == null) {
          result = tableHandle.createExpression(this, rowNumber, column);
          cache.put(column, result);
        }
      }
    } catch(ArrayIndexOutOfBoundsException e) {
    } catch(SQLException ignored) {
    }
    return result;
  }

  @Override
  protected SourceColumn findColumn(CompoundName name) throws SQLException {
    // Lookup order: the plain name, then a row-id name, then the two pseudo-columns, then the name
    // rewritten with the database name.
    Column column = tableHandle.findColumn(name);
    if (column == null) {
      if (Column.hasRowIdColumn(name)) {
        return getRowIdExpression();
      }
         // Resolving this pseudo-column also marks the current record as locked, on every lookup.
         if (name.accepts("_LockFlag_",true)) {
        getRecord().setLocked(true);
        return new LockFlagColumn(this);
      } else if (name.accepts("_values_",true)) {
        return new ValuesTable(this);
      }
      // The second rewritten lookup runs only when the database name and the handle's catalog
      // differ, compared by valueEquals with its true flag.
      String dbName = tableHandle.getTable().getDbName();
      if (tableHandle.getCatalog() != null)
        column = tableHandle.findColumn(name.replaceAll(null, dbName));
      // If not found, try the name qualified with the handle's catalog:
      if (column == null && !ValueConverter.valueEquals(dbName, tableHandle.getCatalog(), true))
        column = tableHandle.findColumn(name.replaceAll(tableHandle.getCatalog(), dbName));
    }
    // Integer.MIN_VALUE is passed because the column is already known; it still reaches
    // createExpression when the column is not yet cached.
    return  (column == null ? null : getColumnExpression(Integer.MIN_VALUE, column));
  }

  public TableHandle getTableHandle() { return tableHandle;}

  public AbstractTable getTable() throws SQLException {
    return tableHandle.getTable();
  }


  public void setContext(Object value) throws SQLException {
    tableHandle.setContext(value);
    // With a non-null context, the result set moves to the record's position when the record's row
    // number differs from the current one.
    if (value != null) {
      ColumnSet re = getRecord();
      if (re != null && re.getRowNumber() != getRowNumber()) setCurrentRow(re.getPosition());
    }
  }

  @Override
  protected Object runCommand(String command) throws SQLException {
    return getTable().runCommand(command);
  }

  @Override
  protected ObjectArrayList selectRows(
        int startRow, boolean notSelected, String allowanceRecords)
        throws SQLException {
    return getTable().listKeys(startRow, notSelected, allowanceRecords);
  }


  protected AbstractResultSetBase(TableHandle handle, String name, ConnectionSettings cs) {
    super(null, cs);
    attach(handle);
    setName(name);
    tableHandle = handle;
    // The reference added here is matched by the close call in release.
    handle.addReference(); // counts the result sets built on this handle
  }

  @Override
  protected abstract int insertRows(Column columns[], ResultSet inputResultSet) throws SQLException;


  @Override
  protected int executeUpdate(int updateType, String columnExpr, Object values[]) throws SQLException {
    return tableHandle.executeUpdate(updateType, columnExpr, values);
  }

  // Opens a cursor for the filter condition.
  @Override
  protected AbstractCursor findCursor(FilterCondition ce) throws SQLException {
    // Rows are opened for the current record, and the cursor is picked by the condition's marker.
    return tableHandle.openRows(getRecord(), ce).getCursor(ce.marker);
  }

  protected AbstractCursor openCursor(Object lowerBounds[], int flags[]) throws SQLException {
    return tableHandle.fetchSelected(getRecord(), lowerBounds, flags);
  }

  @Override
  public long getRowCount() {
    try {
      // An SQLException is turned into 0, so a count of 0 can mean either an empty table or a
      // failed count.
      return countRows(false);
    } catch (SQLException x) {
      return  0;
    }
  }

  @Override
  public long countRows(boolean starredCursor) throws SQLException {
    return tableHandle.getRowCount(starredCursor);
  }

  protected void setCursorPosition(int position) throws SQLException {
    tableHandle.setPosition(position);
  }

  protected  void setCacheKey(Object currentCacheKey) {
    if (tableHandle != null) tableHandle.setCacheKey(currentCacheKey);
  }

  @Override
  protected int getRowNumber() throws SQLException {
    return tableHandle.getCurrentRowNumber();
  }

  @Override
  protected void release(int af) throws SQLException {
    // Steps run in order even on failure: releaseRow, then close, then the field is cleared. A
    // second call skips the handle part because the field is already null.
    synchronized(this) {
      if (tableHandle != null) {
        try {
          try {
            tableHandle.releaseRow(getRecord());
          } finally {
            tableHandle.close();
          }
        } finally {
          tableHandle = null;
        }
      }
      cache = null;
    }
  }

  @Override
  public final boolean isRowDeleted() throws SQLException {
    return tableHandle.getTable().isDeleted(getKey());
  }

  protected com.dorlafen.io.CloseableHandle getHandle(Object type, Object columnNumber) throws SQLException {
    return tableHandle.getHandle(type, columnNumber);
  }

  protected boolean equalsKeys(Object pk1, Object pk2) throws SQLException {
    return tableHandle.equalsKeys(pk1, pk2);
  }

  @Override
  public boolean equals(Object o) {
    // A non-result-set argument is compared with the handle directly, so a result set equals its
    // own handle.
    return (o instanceof AbstractResultSetBase) ? tableHandle.equals(((AbstractResultSetBase) o).tableHandle) : tableHandle.equals(o);
  }

  @Override
  protected  void select(int distinct,
        ObjectArrayList selectedColumnNames,
        ObjectArrayList aliases,
        int limit) throws SQLException {
    tableHandle.getTable().select(this,
                distinct,
                selectedColumnNames,
                aliases,
                limit,getSelectOptions());
  }


  protected final int checkSchema(
    boolean ignoreCase,
    String catalog,
    String schema,
    boolean exists,

    ColumnDef columnDefs[],
    int strategy,
    int minOutdatedRatio,
    ConnectionSettings settings) throws SQLException {
    return 0;
  }



  protected abstract  void setCurrentRow(int row) throws SQLException;
  protected abstract  ColumnSet getRecord();

  @Override
  public Object getKey() throws SQLException {
    return getRecord().getCurrentValue();
  }


  @Override
  public final long getRowId() throws SQLException {
    // The row id is the value writeRecord returns for the current record.
    return tableHandle.getTable().writeRecord(getRecord());
  }

  @Override
  public final boolean isCurrentRecordEmpty() throws SQLException {
    return tableHandle.getTable().isDeleted(getRecord());
  }

  protected boolean tryLock(boolean setRowLock) throws SQLException {
    // The lock attempt goes through the handle's deleteRow with the current record and setRowLock,
    // and its boolean is returned unchanged.
    return tableHandle.deleteRow(getRecord(), setRowLock);
  }

  @Override
  protected boolean deleteRow(Object key, boolean forward) throws SQLException {
    return tableHandle.deleteByKey(key, forward);
  }


  // The record's lock state is reset afterwards, also on failure.
  @Override
  protected Object updateRow(Object key,
             Object keyOfLastReturnedStolenRecord,
             Object columnValuesToSteal[],
             Object notifiedOldValues[],
             int columnIndexes[],
             boolean remote) throws SQLException {
    try {
      return tableHandle.updateRow(
         key,
         keyOfLastReturnedStolenRecord,
          columnValuesToSteal,
              notifiedOldValues,
          columnIndexes,
          remote);
    } finally {
      getRecord().setLockState(0);
    }
  }

  @Override
  protected int getMaxRetries() throws SQLException {
    return getTable().getMaxRetries();
  }


}
