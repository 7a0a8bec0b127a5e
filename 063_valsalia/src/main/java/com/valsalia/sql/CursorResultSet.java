/*
 * Row set whose position lives in the SeekState current, with keys and records indexed by
 * current.position; moves, lookups, value reads and row building are forwarded to the
 * RecordStatement, most of them along with that state. current starts null, so it has to be set
 * before getRowKey, isOnInsertRow or any move reads it.
 */
package com.valsalia.sql;

import com.valsalia.sql.RowLocator;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and moves through records by delegating to the RecordStatement, always passing the current
 * SeekState. Its columns are its keyed table type's (no such type is in this release).
 */
public abstract class CursorResultSet extends TableScanStep
{
  protected transient SeekState current = null;

  protected CursorResultSet(RecordStatement sth,String command)
  {
    super(sth, command);
  }

  protected UpdateCallback getCurrentRow()
  {
    return current;
  }

  protected int getRowIdLength()
  {
    // A row-id length of -2 instead of the default 4, which getRowIdColumn passes on.
    return -2;
  }

  public byte[] getRowKey()
  {
    return current.keys[current.position];
  }

  public int getRowCount() throws SQLException
  {
    // The row count is whatever the statement's lookupIndex returns for the current key.
    return ((RecordStatement)statement).lookupIndex(getRowKey());
  }

  public void beforeFirst() throws SQLException
  {
    ((RecordStatement)statement).initFirstKey(current);
  }

  public void afterLast() throws SQLException
  {
    ((RecordStatement)statement).initLastKey(current);
  }

  public boolean moveToPosition(int n) throws SQLException
  {
    return ( (RecordStatement) statement).seekRelative(current, n);
  }

  public boolean setRowKey(byte[] bs) throws SQLException
  {
    // Key and locator lookups both go through seekSlow with mode 1, the locator first turned into
    // bytes.
    return lookupBytes(bs, 1);
  }

  public boolean setRowRecord(RowLocator locator) throws SQLException
  {
    return lookupBytes(locator.toBytes(), 1);
  }

  private boolean lookupBytes(byte[] bs,int n) throws SQLException
  {
    return ((RecordStatement) statement).seekSlow(bs, current, n);
  }

  protected int fillFromResultSet(int[] ns,ResultSet resultSet) throws SQLException
  {
    // This and buildRow replace BaseRowSet's read-only defaults, so rows can be added through the
    // statement.
    return ((RecordStatement) statement).loadFromResultSet(ns, resultSet);
  }

  protected byte[] buildRow(int[] ns,Object[] firstValues,Object[] secondValues) throws SQLException
  {
    return ((RecordStatement) statement).buildRow(ns, firstValues, secondValues);
  }

  protected byte[] encodeRow(byte[] bs,int[] columns,Object[] firstValues,Object[] secondValues,int[] targetColumns,boolean flag,int n) throws SQLException
  {
    return ((RecordStatement) statement).buildRowFrom(current, bs, columns, firstValues, secondValues, targetColumns, flag, n);
  }

  public boolean isOnInsertRow() throws SQLException
  {
    // True when the statement's row status flags the record at the current position.
    return ((RecordStatement) statement).getRowStatus().isFlagged(current.records[current.position]);
  }

  protected boolean compareKey(byte[] bs,boolean flag) throws SQLException
  {
    return ((RecordStatement) statement).updateKey(bs, flag);
  }

  public Object getValue(ColumnInfo column,int n,String encoding) throws SQLException
  {
    // The cast works because ColumnInfo extends ColumnDescriptor.
    return ((RecordStatement) statement).getFieldValue(current, (ColumnDescriptor) column, n, encoding);
  }

  public boolean isBeforeFirst() throws SQLException
  {
    // Before-first is judged by matchesNull on the current key.
    return ((RecordStatement) statement).matchesNull(getRowKey());
  }

  protected boolean matchesKey(Object rowObject,byte[] bs) throws SQLException
  {
    return ((RecordStatement) statement).tryInsert(rowObject, bs);
  }

  protected boolean equalsKey(Object rowObject,byte[] bs) throws SQLException
  {
    return ((RecordStatement) statement).writeRow(rowObject, bs);
  }

}
