/*
 * Cursor that lays a RecordPrefetcher filter over ObjectCursor results. Rows the filter reports as
 * seen are hidden, rows with a filter entry take that entry's lowerBound value, and cached filter
 * entries that satisfy the condition are added as extra rows. When the filter is null or empty,
 * every method defers to ObjectCursor. The cursor registers itself as a listener on its table
 * handle, and either hook drops the filter and that listener.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

/**
 * A cursor which hides rows marked as seen by its filter and merges the filter's cached rows.
 */
public class FilteredTable extends ObjectCursor {
private RecordPrefetcher filter;
public FilteredTable(TransactionContext connection, String command, com.valsalia.sql.common.TableInfo database,int option,com.valsalia.concurrent.CacheConfig range) {
  super(connection, command, database,option,range);
}
public void setTableHandle(AbstractTable handle) {
  super.setTableHandle(handle);
  ((AbstractTable3) handle).addListener(this);
}
protected void setFilter(RecordPrefetcher result) {
  filter = result;
}
protected int countBaseRows(boolean notnull) throws SQLException {
  if (filter == null)
    return super.countBaseRows(notnull);
  else {
    // With a filter present, the count comes from filter.getTimeout() instead of the base rows.
    return filter.getTimeout();
  }
}
protected boolean isEmptyChanges() {
  // The cursor counts as unchanged only when both the base changes and the filter are empty.
  return super.isEmptyChanges() && (filter == null || filter.isEmpty());
}
/**
 * Drops seen or cached rows from the source and adds the filter's cached rows that match the condition.
 */
protected ChunkedSource mergeChangesInto(ChunkedSource index, BinaryRowBuffer2 buf, ExpressionNode2 condition, String command) throws SQLException {
  if (filter == null || filter.isEmpty())
    return super.mergeChangesInto(index, buf, condition, command);
  com.valsalia.bytes.ByteArrayList pll = new com.valsalia.bytes.ByteArrayList(index.size());
  // equal stays true until some key is dropped or added; in that case the original index is passed
  // on as is and no new ChunkedBlob is built.
  boolean equal = true;
  byte[] buffer;
  RecordKey be;
  index.rewind();
  while (index.next()) {
    buffer = index.readChunk();
    if (filter.isSeen(buffer)) {
      equal = false;
    }else {
      // Keys that have a filter entry are dropped here; they come back only through the cache loop
      // below if their entry matches the condition.
      be = filter.findEntry(buffer);
      if (be != null) {
        equal = false;
      }else{
        pll.add(buffer);
      }
    }
  }
  for (int i = 0; i < filter.cache.size(); i++) {
    be = (RecordKey) filter.cache.get(i);
    // Entries whose lowerBound is a null key are skipped; otherwise the entry is loaded into buf
    // so the condition is evaluated against it.
    if (!getBackend().isNullKey(be.lowerBound)) {
      loadRecord(be, buf);
      if (com.valsalia.cache.ExprOperators.evaluateBoolean(condition, 0, command)) {
        equal = false;
        pll.add(be.key);
      }
    }
  }
  if (equal) {
    return super.mergeChangesInto(index, buf, condition, command);
  }
  // The replacement source keeps the original name and mode but holds only the kept and added
  // keys.
  index = new ChunkedBlob(index.name, pll, index.mode);
  return super.mergeChangesInto(index, buf, condition, command);
}

protected void fillColumns(BinaryRowBuffer2 buffer) throws SQLException {
  if (filter != null && !filter.isEmpty()) {
    boolean[] removable = null;
    RecordKey be;
    for (int i = 0; i < buffer.length; i++) {
      // The first pass substitutes the filter entry's lowerBound and marks seen rows; the removal
      // array is allocated only when the first seen row appears.
      be = filter.findEntry(buffer.backupValues[i]);
      if (be != null) {
        buffer.setValue(i, be.lowerBound);
      }
      if (filter.isSeen(buffer.backupValues[i])) {
        if (removable == null) {
          removable = new boolean[buffer.length];
        }
        removable[i] = true;
      }
    }
    if (removable != null) {
      // Compaction keeps row order; with length 4 and slot 1 marked, slots 0, 2 and 3 move to 0, 1
      // and 2, and length becomes 3.
      int off = 0;
      for (int i = 0; i < buffer.length; i++) {
        if (!removable[i]) {
          if (off != i) {
            buffer.setValue(off, buffer.values2[i]);
          }
          off++;
        }
      }
      buffer.length = off;
    }
  }
  super.fillColumns(buffer);
}

public byte[] findRowValue(byte[] keyBuf, byte[] buffer) throws SQLException {
  if (filter != null && !filter.isEmpty()) {
    RecordKey be = filter.findEntry(keyBuf);
    if (be != null) {
      // A copy of the entry's lowerBound replaces the caller's buffer before the lookup goes on to
      // ObjectCursor.
      buffer = ArrayUtil.copyOf(be.lowerBound);
    }
  }
  return super.findRowValue(keyBuf, buffer);
}
public void hookBefore() {
  super.hookBefore();
  if (filter != null) {
    // Clearing filter makes later calls fall back to ObjectCursor and makes the other hook a
    // no-op; an SQLException while removing the listener is ignored.
    filter.removePending(this);
    filter = null;
    try {
      getBackend().removeListener(this);
    } catch (SQLException sqlException) {
    }
  }
}
public void hookAfter() {
  super.hookAfter();
  if (filter != null) {
    filter.removePending(this);
    filter = null;
    try {
      getBackend().removeListener(this);
    } catch (SQLException sqlException) {
    }
  }
}
}
