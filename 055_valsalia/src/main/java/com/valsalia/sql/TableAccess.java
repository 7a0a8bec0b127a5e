/*
 * Statement whose table handle is a LockingTableBase; nearly every method delegates to it and
 * passes this statement's scrollType and cursorName. Navigation works on a RowBuffer: rowKeys
 * holds buffered keys, count is the current slot and length the number of filled slots. advance
 * looks for the target key in the buffer before calling seekIndex. Column values are read lazily
 * and cached per slot through flags. Several methods turn an SQLException into 0, null, false or
 * nothing.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class TableAccess extends BaseStatement {
protected TableAccess(TransactionContext connection, String command, com.valsalia.sql.common.TableInfo database,int droplock,com.valsalia.concurrent.CacheConfig range) {
  super(connection, command, database,droplock,range);
}
protected LockingTableBase getLockingTable() throws SQLException {
  // The cast fails with ClassCastException if the handle is some other table type.
  return (LockingTableBase) getTableHandle();
}
protected boolean tryInsert(byte[] locks) throws SQLException {
  return getLockingTable().isLocked(locks);
}
protected boolean updateRow(Object i, byte[] locks) throws SQLException {
  // An exclusive lock refuses the update at once, and a failed acquire is reported as false rather
  // than thrown.
  if (getLockingTable().isExclusive(locks)) {
    return false;
  }
  try {
    getLockingTable().acquireLock(i, locks, false,scrollType);
    return true;
  } catch (SQLException sqlException) {
    return false;
  }
}
protected boolean replaceRow(Object i, byte[] locks) throws SQLException {
  return getLockingTable().validateEntry(i, locks);
}
/**
 * Collects the table's rows into the given vector unless it is already open.
 */
public void setBatch(Vector batch) throws SQLException {
  // When the statement is already open, the vector is left untouched, so getResultSet then builds
  // its result from an empty vector.
  if (!isOpen()) {
    getLockingTable().collectRows(batch);
  }
}
public ResultSet getResultSet() throws SQLException {
  Vector rows = new Vector();
  setBatch(rows);
  return getLockingTable().buildResultSet(rows, cursorName);
}
protected boolean advance(RowBuffer buf,int row) throws SQLException {
  // The target key is computed by the table from the current key and the offset.
  byte[] move = getRowAt(buf.rowKeys[buf.count], row);
  int local = buf.count + row;
  // The fast path checks slot count+row; with count 2 and row 1, slot 3 is compared first, then
  // every slot is scanned, then seekIndex runs with buf.rows.
  if(local < buf.length && local>=0 && ArrayUtil.compareBytes(buf.rowKeys[local],move)==0){
    buf.count = local;
    return true;
  }
  for (int j = 0; j < buf.length; j++) {
    if(ArrayUtil.compareBytes(buf.rowKeys[j],move)==0) {
      buf.count = j;
      return true;
    }
  }
  return seekIndex(move,buf,buf.rows);
}
protected boolean seekIndex(byte[] keyBuf, RowBuffer rowBuffer, int move) throws SQLException {
  return getLockingTable().fetchNext(connection, keyBuf,  rowBuffer, move,scrollType);
}
public byte[] getRowAt(byte[] current,int offset) throws SQLException {
  return getLockingTable().readBlock(current, offset);
}
protected int copyFromResultSet(int[] types, ResultSet rs) throws SQLException {
  LockingTableBase table = getLockingTable();
  table.checkOpen();
  int counter = 0;
  Object[] result = new Object[types.length];
  // One result array is reused for every row, and each row is encoded with a null buffer; the
  // count of rows read is returned.
  while (rs.next()) {
    for (int j = 0; j < types.length; j++) {
      result[j] = rs.getObject(j+1);
    }
    table.encodeRow(this,types,result,scrollType,cursorName,null);
    counter++;
  }
  return counter;
}
protected byte[] buildKey(int[] types, Object[] values, Object[] buf) throws SQLException {
  LockingTableBase table = getLockingTable();
  table.checkOpen();
  return table.encodeRow(this, types, values, scrollType, cursorName,buf);
}
protected byte[] buildRecord(RowBuffer buf,byte[] key, int[] types, Object[] defaults, Object[] values, int[] indices, boolean last,int positionNumber) throws SQLException {
  return getLockingTable().readRowData(this,key, buf, types, defaults, values, indices, last,positionNumber,scrollType, cursorName);
}
protected boolean deleteRow(byte[] subs, boolean bookmark) throws SQLException {
  return getLockingTable().updateRow(this, subs, bookmark,scrollType,cursorName);
}
protected Object getCachedValue(RowBuffer buf, TypedColumn column, int count, String command) throws SQLException {
  // When the current key is shared, null is returned without reading any column.
  if(getLockingTable().isShared(buf.rowKeys[buf.count]))
    return null;
  try{
    // A column is fetched only on first access for this slot; the flag then makes later reads use
    // the cached value.
    if (!buf.flags[buf.count][column.columnIndex]) {
      buf.values[buf.count][column.columnIndex] = getLockingTable().fetchColumnValue(buf.rowValues[buf.count], column, count, command);
      buf.flags[buf.count][column.columnIndex] = true;
    }
    return buf.values[buf.count][column.columnIndex];
  }catch(NullPointerException e) {
    throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
  }
}
protected void resetToStart(RowBuffer buf) throws SQLException {
  // Slot 0 gets the table's header key, and count and length are zeroed so that the buffer counts
  // as empty; resetToEnd does the same with the footer key.
  buf.rowKeys[0] = getFirstKey();
  buf.count = 0;
  buf.length = 0;
}
protected void resetToEnd(RowBuffer buf) throws SQLException {
  buf.rowKeys[0] = getLastKey();
  buf.count = 0;
  buf.length = 0;
}
protected byte[] getFirstKey() throws SQLException {
  return getLockingTable().encodeHeader();
}
protected byte[] getLastKey() throws SQLException {
  return getLockingTable().encodeFooter();
}
protected int findIndex(byte[] ticket) throws SQLException {
  return getLockingTable().getRowLength(ticket);
}
protected int countMatches(byte[] rows) {
  try {
    // A lookup failure yields 0 here, and getKeyAt yields null; processEvent ignores the error.
    return getLockingTable().getRecordSize(rows);
  } catch (SQLException sqlException) {
    return 0;
  }
}
protected byte[] getKeyAt(int row) {
  try {
    return getLockingTable().readIndex(row);
  } catch (SQLException sqlException) {
    return null;
  }
}
protected void processEvent(GridBuffer manager) {
  try {
    getLockingTable().releaseBuffer(manager);
  } catch (SQLException sqlException) {
  }
}
}
