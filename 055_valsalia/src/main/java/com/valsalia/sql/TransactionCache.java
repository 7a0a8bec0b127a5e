/*
 * Per-table cache that opens a stream on its table at construction and keeps three lists:
 * observing cursors, candidate keys and invalidated keys. Each list is guarded by its own lock.
 * When the last observer is removed, the cache removes itself from the table's observers.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class TransactionCache {
private LockingTableBase table;
protected int streamHandle;
private com.valsalia.global.RecordList observers = new com.valsalia.global.RecordList();
protected com.valsalia.global.ObjectArrayList candidates = new com.valsalia.global.ObjectArrayList();
private com.valsalia.global.ObjectArrayList invalidKeys = new com.valsalia.global.ObjectArrayList();
/**
 * Placeholder used to do comparisons.
 */
private BinaryKey placeholder = new BinaryKey(null, null,null);

public TransactionCache(LockingTableBase table) throws SQLException {
  this.table = table;
  // The handle is taken from table.openStream(true, 3000) when the cache is created.
  streamHandle = table.openStream(true,3000);
}
protected int getStreamHandle(){return streamHandle;}
protected void addObserver(SnapshotTableCursor connection) {
  synchronized (observers) {
    observers.add(connection);
  }
}
/**
 * Removes an observer and detaches this cache from its table once no observer is left.
 */
protected void removeObserver(SnapshotTableCursor connection) {
  synchronized (observers) {
    observers.removeElement(connection);
    if (observers.size() == 0) {
      table.removeObserver(this);
    }
  }
}
protected boolean isEmpty() {
  synchronized (candidates) {
    return candidates.size() == 0;
  }
}
protected void addCandidate(BinaryKey key) {
  synchronized(candidates) {
    // A key is added only when the table reports a record size above 0 for it, it has not been
    // invalidated and indexOf does not find it already.
    if(table.getRecordSize(key.keyBytes)>0 && !isInvalid(key.keyBytes) && candidates.indexOf(key)<0){
      candidates.add(key);
    }
  }
}
protected void invalidate(byte[] value) {
  synchronized (invalidKeys) {
    invalidKeys.add(value);
  }
}
protected boolean isInvalid(byte[] key) {
  synchronized (invalidKeys) {
    return invalidKeys.contains(key);
  }
}
protected BinaryKey findCandidate(byte[] key) {
  synchronized (candidates) {
    // The shared placeholder is used only while the candidates lock is held, so concurrent lookups
    // cannot share it.
    return CachedCursor.findRow(candidates, placeholder,key);
  }
}
}
