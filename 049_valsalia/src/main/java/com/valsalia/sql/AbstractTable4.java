/*
 * Adds record and whole-table locking to a table, along with listener bookkeeping and a pool of
 * reusable row buffers. Locks are held in lockMap, keyed by row key bytes, and the
 * ProtocolConstants.EMPTY_BYTES key stands for a lock on the whole table. lockRecord takes a lock
 * through the subclass's acquireLock and records it. waitForLock polls until other owners' locks
 * clear. matchesRecord, removeLock, releaseEntry and releaseCache drop locks. A lock counts as the
 * caller's when the caller is its owner, or when the owner is a BaseConnection whose txManager is
 * the caller. openPage builds and caches rowid sets for record-number queries, and trimCache moves
 * listeners onto a StatementCache that notifyRowChanged and notifyRowDeleted feed.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.Predicate;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BatchResult;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.collection.ByteArrayList;
import com.valsalia.util.IndexRanges;
import com.valsalia.sql.common.BaseValue;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class AbstractTable4 extends AbstractTable2 { // 在AbstractTable2的基础上增加记录锁定机制

  /**
   * Row key to LockHandle; the EMPTY_BYTES entry means the whole table is locked, and isLocked and
   * lockRecord check it alongside the row's own entry.
   */
  private ObjectHashTable lockMap = new ObjectHashTable(100); // key->LockHandle
  /**
   * FilteredKeyFactory listeners; trimCache hands every one except the preferred owner to a
   * StatementCache and removes it from here.
   */
  private ObjectList listeners = new ObjectList();
  /**
   * StatementCache helpers that receive changed rows and deleted keys from notifyRowChanged and
   * notifyRowDeleted.
   */
  private ObjectList cursorListeners = new ObjectList();
  /**
   * Idle row buffers keyed by a short string of their dimensions; cacheRowBuffer empties it once
   * it holds more than 50 entries.
   */
  private ObjectHashTable rowCache = new ObjectHashTable();


  protected abstract byte[] seekBlock(byte[] key, int keyIndex) throws SQLException;

  /**
   * Resets the buffer's position and count and clears its first offset rows before readRows fills
   * it. Returns true when at least one row was read.
   */
  protected boolean fetchRecord(RecordList source, byte[] key, RowBuffer4 pageBuffer,
		  int offset, int limit) throws SQLException {
    try { // NullPointer usually means the table has been closed
      pageBuffer.position = 0;
      pageBuffer.count = 0;
      pageBuffer.clearRange(0, offset);
      pageBuffer.count = readRows(source, key, offset, pageBuffer.keys, pageBuffer, limit);
    } catch (NullPointerException ex) {
      throw SQLState.SQLException("Maybe you are trying to access a closed table.",
                                  393216);
    }
    return pageBuffer.count > 0;
  }

  protected abstract int readRows(RecordList source, byte[] startKey, int keyIndex, byte[][] targetKeys,
		  RowBuffer4 pageBuffer, int limit) throws SQLException;

  protected abstract byte[] encodeRow(DbTable table, byte[] rowKey, RowBuffer4 buffer, int[] rowIds,
		  Object[] keys, Object[] newValues, int[] is, boolean bool, FileOptions options, String s)
      throws SQLException;

  protected abstract boolean releaseRecordLock(DbTable table, byte[] rowKey, boolean forRead,
		  FileOptions options, String i) throws SQLException;

  protected boolean isNull(Object[] ary) {
    return (ary == null);
  }

  protected AbstractTable4(String name, String i, int mode, int accessMode, int rowCount,
                         int openMode, int keyCount) throws SQLException {
    super(name, i, mode, accessMode, rowCount, openMode, keyCount);
  }

  protected abstract LockHandle acquireLock(Object caller, byte[] rowKey, boolean forWrite,
		  int timeout) throws SQLException;

  /**
   * True if either the row or the whole table has a lock entry, whoever owns it.
   */
  protected boolean isLocked(byte[] rowKey) throws SQLException {
    return (lockMap.get(rowKey) != null || lockMap.get(ProtocolConstants.EMPTY_BYTES) != null);
  }

  protected LockHandle lockRecord(Object caller, byte[] rowKey, boolean forWrite, int timeout)
      throws SQLException { // 锁定指定记录, 成功则返回锁对象, 已由调用者锁定则返回null, 否则抛出一个SQLException
    int waited = 0;
    try {
      LockHandle lockInfo = (LockHandle)lockMap.get(rowKey);
      if (lockInfo == null) { // 记录未被锁定
        // Polls every 5 ms while another owner holds the table lock. With timeout 100, waited
        // reaches 105 after 21 sleeps and the SQLException is thrown. An InterruptedException does
        // not end the wait.
        while ( (lockInfo = (LockHandle)lockMap.get(ProtocolConstants.EMPTY_BYTES)) != null) { // 但整个表被锁定
          if (lockInfo.getOwner() == caller ||
              lockInfo.getOwner() instanceof BaseConnection &&
              ( (BaseConnection)lockInfo.getOwner()).txManager == caller) {
            return null; // 整个表是被锁指定数据源锁定的, 则我们不需要再为特定记录锁定
          }
          if (waited > timeout) {
            throw SQLState.SQLException("Table " + getTableName() +
                                        " has been locked by another process",
                                        721152);
          }
          waited += 5;
          try {
            Thread.sleep(5);
          }
          catch (InterruptedException ex1) {
          }
        }
      }
      else if (lockInfo.getOwner() == caller ||
               lockInfo.getOwner() instanceof BaseConnection &&
               ( (BaseConnection)lockInfo.getOwner()).txManager == caller) {
        // 指定记录是被指定数据源锁定的, 则我们不需要再为特定记录锁定
        return null;
      }
      // Reached when the row is unlocked and the table is free, or when another owner holds the
      // row. The new lock is recorded so that isLocked and waitForLock see it.
      lockInfo = acquireLock(caller, rowKey, forWrite, timeout);
      lockMap.put(ArrayUtil.copyOf(rowKey), lockInfo);
      return lockInfo;
    }
    catch (SQLException ex) {
      // Every SQLException raised above, including the table-lock timeout, is rethrown with one
      // message. It names the table header only when rowKey is the EMPTY_BYTES instance itself (a
      // reference comparison); otherwise it names the decoded rowid.
      throw SQLState.SQLException( (rowKey == ProtocolConstants.EMPTY_BYTES ? "Table header " :
                                "Rowid " +
                                ValueConverter.decodeBytes(rowKey, null)) + " in "
                                  + getTableName() +
                                  " has been locked by another process",
                                  721152);
    }
  }

  /**
   * Returns false when the caller may go ahead, because it owns the row lock or the table lock, or
   * because the locks cleared in time. Returns true when the timeout ran out while a lock was
   * still held. If another owner holds the row lock, the table lock is not checked for ownership.
   */
  protected boolean waitForLock(RecordList source, byte[] rowKey, int timeout) throws SQLException {
    LockHandle lockInfo = (LockHandle)lockMap.get(rowKey);
    if (lockInfo != null) { // 特定记录被锁定
      if (lockInfo.getOwner() == source ||
          lockInfo.getOwner() instanceof BaseConnection &&
          ( (BaseConnection)lockInfo.getOwner()).txManager == source) {
        // 指定记录是被指定数据源锁定的, 因此可以直接访问
        return false;
      }
    }
    else {
      if ( (lockInfo = (LockHandle)lockMap.get(ProtocolConstants.EMPTY_BYTES)) != null) {
        // 整个表被锁定, 而不是特定记录锁定
        if (lockInfo.getOwner() == source ||
            lockInfo.getOwner() instanceof BaseConnection &&
            ( (BaseConnection)lockInfo.getOwner()).txManager == source)
          return false;
      }
    }
    // Timeout 12 is reduced to 7, 2, then -3 over three 5 ms sleeps, and the method then returns
    // true.
    while (isLocked(rowKey)) { // 等待锁释放, 直至超时
      if (timeout <= 0)
        return true;
      timeout -= 5;
      try {
        Thread.sleep(5);
      }
      catch (InterruptedException ex1) {
      }
    }
    return false;
  }

  /**
   * A null handle does nothing; otherwise the entry is dropped before the handle is released.
   */
  protected void removeLock(byte[] rowKey, LockHandle lockInfo) throws SQLException {
    if (lockInfo != null) {
      lockMap.remove(rowKey);
      LockHandle.release(lockInfo);
    }
  }

  /**
   * Takes the row's lock out under the map monitor and puts it back if another owner holds it, so
   * only the caller's own lock gets released. Returns false only when that release throws; no
   * lock, or another owner's lock, still gives true.
   */
  protected boolean matchesRecord(Object caller, byte[] rowKey) {
    LockHandle lockInfo;
    synchronized (lockMap) {
      if ( (lockInfo = (LockHandle)lockMap.remove(rowKey)) != null) {
        if (lockInfo.getOwner() != caller &&
            !(lockInfo.getOwner() instanceof BaseConnection &&
              ( (BaseConnection)lockInfo.getOwner()).txManager == caller)) {
          // 记录锁定对象不是本连接, 记录的锁定相应应该继续
          lockMap.put(ArrayUtil.copyOf(rowKey), lockInfo);
          lockInfo = null;
        }
      }
    }
    if (lockInfo != null) {
      try {
        LockHandle.release(lockInfo);
      }
      catch (SQLException ex) {
        return false;
      }
    }
    return true;
  }

  /**
   * Frees every lock owned by the source's owner, then stops the source from listening if it is a
   * FilteredKeyFactory.
   */
  protected void flushPending(DataSource2 dataSource) {
    releaseEntry(dataSource.owner);
    if (dataSource instanceof FilteredKeyFactory) {
      removeListener( (FilteredKeyFactory)dataSource);
    }
  }

  /**
   * Works on a snapshot of the keys and releases only locks whose owner is exactly caller. A
   * BaseConnection owner with a matching txManager is not matched here. Release failures are
   * ignored so the remaining locks are still tried.
   */
  protected void releaseEntry(Object caller) {
    if (lockMap.size() > 0) {
      Object[] keys = lockMap.keys();
      for (int i = 0; i < keys.length; i++) {
        LockHandle lockInfo = (LockHandle)lockMap.get(keys[i]);
        if (lockInfo != null) {
          if (lockInfo.getOwner() == caller) {
            try {
              removeLock( (byte[])keys[i], lockInfo);
            }
            catch (SQLException ex) {
            }
          }
        }
      }
    }
  }

  public boolean isIdle() {
    // The table counts as idle only while the parent is idle and no record or table lock is held.
    return super.isIdle() && lockMap.size() == 0;
  }

  protected abstract byte[] encodeKeys(DbTable table,
                                             int[] idx, Object[] keys, Object[] values,
                                             FileOptions locks, String name) throws SQLException;

  protected abstract boolean checkKey(byte[] key);

  public void releaseCache() throws SQLException {
    super.releaseCache();
    if (lockMap.size() > 0) {
      Object[] locks;
      // The handles are taken out and the map cleared under the monitor, then each handle is
      // released outside it; a failing release does not stop the rest.
      synchronized (lockMap) {
        locks = lockMap.values();
        lockMap.clear();
      }
      for (int i = 0; i < locks.length; i++) {
        try {
          LockHandle.release( (LockHandle)locks[i]); // 释放锁
        }
        catch (SQLException ex1) {
        }
      }
    }
  }

  protected abstract byte[] makeKey(int rowid);
  protected abstract boolean checkRow(byte[] row);
  protected abstract byte[] getHeaderKey();
  protected abstract byte[] getRootKey();
  protected abstract int getRecordNumber(byte[] row) throws SQLException;

  protected abstract int keyLength(byte[] row);

  public void collectRows(Vector result) throws SQLException {
    // Locks are listed only while the table is open. rowids[i] is paired with locks[i], both
    // taken in one synchronized block.
    if (!isClosed() && lockMap.size() > 0) {
      Object[] rowids, locks;
      synchronized (lockMap) {
        rowids = lockMap.keys();
        locks = lockMap.values();
      }
      byte[] rowid;
      // Each entry carries the lock owner, this table, the rowid, its record number from
      // getRecordNumber and getLockStatus().
      for (int i = 0; i < rowids.length; i++)
        result.addElement(new RecordEntry(
            ( (LockHandle)locks[i]).getOwner(), this,
            rowid = (byte[])rowids[i], getRecordNumber(rowid), getLockStatus()));
    }
  }

  protected ResultSet buildResultSet(Vector ids, String timezone) throws SQLException {
    // Columns are the record number, one per table column, then a status name and the RecordEntry
    // itself, so a 3-column table yields 6 columns.
    ColumnDef[] metas = new ColumnDef[getRecordCount() + 3];
    metas[0] = new ColumnDef(null, 0, "RECORD NUMBER", Types.INTEGER, 1, 8, 0, 0, timezone);
    for (int i = 0; i < getRecordCount(); i++)
      metas[i + 1] = BaseRecord.toColumnDef(findColumn(i), timezone);
    metas[getRecordCount() + 1] = new ColumnDef(null, 0, "STATUS", Types.VARCHAR, 1, 40, 0,
        0, timezone);
    metas[getRecordCount() + 2] = new ColumnDef(null, 0, "STATUS", Types.JAVA_OBJECT, 1, 40, 0, 0, timezone);
    ObjectList rows = new ObjectList(ids.size());
    if (ids.size() > 0) {
      RowBuffer4 buffer = new RowBuffer4(1, getRecordCount());
      Object[] row;
      RecordEntry id;
      for (int i = 0; i < ids.size(); i++) {
        id = (RecordEntry)ids.get(i);
        row = new Object[metas.length];
        row[0] = ValueConverter.box(id.index);
        // Re-reads each entry's row by its stored key into a one-row buffer; if nothing is read,
        // the table columns stay null but the number and status are still filled in.
        if (readRows(null, id.data, 1, (byte[][])null, buffer, 0) > 0) {
          for (int c = 0; c < getRecordCount(); c++)
            row[1 + c] = formatValues(buffer.values2[buffer.position], metas[1 + c], 0, timezone);
        }
        row[getRecordCount() + 1] = id.getName();
        row[getRecordCount() + 2] = id;
        rows.add((Object)row);
      }
    }
    return new MemoryResultSet(metas, rows, timezone);
  }

  protected abstract IndexedValues createFilter(int filterId,
                                                            QueryClause exprs,
                                                            String timezone) throws
      SQLException;

  protected abstract boolean applyFilter(int filterId,
                                                       IndexedValues obj,
                                                       String timezone) throws SQLException;

  protected abstract Column openScan(int advancePos,
                                               QueryClause advanceLimit,
                                               IndexedValues bookmarkValues,
                                               String startBookmark,
                                               String endBookmark) throws
      SQLException;

  /**
   * Evaluates the clause's right side and builds a string key from the clause and value. For
   * non-reverse clauses, a Column already cached under that key is returned as is. Otherwise a
   * rowid set is built from record numbers bounded by readRecords; when no range applies, the
   * result is an empty BitIndex.
   */
  protected Column openPage(DataGrid pageBuffer, QueryClause queryClause,
		  int recordNo, FileOptions locks, String timezone, boolean autocommit)
      throws SQLException {
    checkOpen();
    Object obj = Predicate.evaluate(queryClause.operator, queryClause.right, 0,
                                    timezone), paramValue = obj;
    StringBuffer boundaryKey = QueryClause.toQueryString(queryClause, paramValue);
    Column resultSet = null;
    if (!queryClause.reverse) {
      if ( (resultSet = getCachedPage(boundaryKey.toString(), queryClause.reverse))
          != null) {
        return resultSet;
      }
    }
    boolean bol = false;
    try {
      // Only access modes -2 and -1 go on; any other value is reported as an internal error before
      // bol is set.
      int accessMode = scratch.get(queryClause.name);
      if (accessMode != -2 &&
          accessMode != -1) {
        throw SQLState.SQLException("Inner error on query with index expression",
                                    393216);
      }
      bol = true;
      if (queryClause.operator == 26 &&
          paramValue instanceof Number) {
        // A value p from 1 to the record count gives a one-row set; for example, p = 0 or a value
        // past the last record gives an empty set.
        int p = ( (Number)paramValue).intValue();
        if (p >= 1 && p <= readRecords(false, locks.timeout)) {
          BatchResult ids = new BatchResult(1);
          ids.add(p);
          resultSet = new BitIndex(boundaryKey.toString(), ids, queryClause.type);
        }
        else
          resultSet = BitIndex.create(boundaryKey.toString());
        return resultSet;
      }
      IndexRanges indexedRanges = null;
      if (paramValue instanceof Number) {
        indexedRanges = IntScopeRowidList.calculateScope(1,
            readRecords(false, locks.timeout), queryClause.operator, ( (Number)paramValue)
            .intValue());
      }
      else if (paramValue instanceof Object[]) {
        Object[] values = (Object[])paramValue;
        BatchResult ids = new BatchResult(values.length);
        // Non-numeric elements are dropped. With operator 36, only ids from 1 to the record count
        // are kept; other operators keep every number.
        for (int i = 0; i < values.length; i++) {
          if (values[i] instanceof Number) {
            int id = ( (Number)values[i]).intValue();
            if (queryClause.operator == 36) {
              if (id > 0 && id <= readRecords(false, locks.timeout))
                ids.add(id);
            }
            else
              ids.add(id);
          }
        }
        if (queryClause.operator == 36 && ids.size() > 0 ||
            queryClause.operator == 37 && ids.size() == 2 && ids.get(0) <= ids.get(1)) {
          if (queryClause.operator == 36)
            indexedRanges = IntScopeRowidList.calculateScopeList(1,
                readRecords(false, locks.timeout), queryClause.operator, ids.toArray());
          else
            indexedRanges = IntScopeRowidList.calculateScopePair(1,
                readRecords(false, locks.timeout), queryClause.operator, ids.get(0),
                ids.get(1));
        }
      } // end of if (paramValue instanceof Object[])
      else if (queryClause.operator == 84 || queryClause.operator == 92) {
        // A value that is neither a number nor an array still covers rows 1 through the record
        // count for operators 84 and 92.
        indexedRanges = new IndexRanges(5);
        indexedRanges.add(1, readRecords(false, locks.timeout));
      }
      if (indexedRanges == null)
        resultSet = BitIndex.create(boundaryKey.toString());
      else {
        resultSet = IntScopeRowidList.fromRowRanges(boundaryKey.toString(), indexedRanges);
      }
      return resultSet;
    }
    finally {
      // The finally block also runs on the early returns, so every returned set gets cycle = true.
      // For non-reverse clauses, the result is cached under the same key that the lookup above
      // uses.
      if (resultSet != null)
        resultSet.cycle = bol;
      if (!queryClause.reverse)
        cachePage(boundaryKey.toString(), resultSet);
    }
  }

  protected abstract Object formatValues(Object[] keys, BaseValue meta, int column, String timezone)
      throws SQLException;

  /**
   * Iterates the Column from the start, loads each key's record into the pipe, which must be a
   * RowBuffer4, and evaluates where on it. Keys of matching rows are collected in order.
   */
  public Object loadPageData(DataGrid pipe, Column resultSet,
                                   Predicate where, int count, FileOptions Lock,
                                   String timezone) throws SQLException {
    ByteArrayList values = new ByteArrayList(200);
    resultSet.reset();
    RowBuffer4 rowIter = (RowBuffer4)pipe;
    while (resultSet.advance()) {
      if (fetchRecord(null, resultSet.readBytes(), rowIter, 1, Lock.timeout)
          && Evaluator.toBoolean(where, count, timezone)) {
        values.add(resultSet.readBytes());
      }
    }
    return values;
  }

  public abstract boolean insertRecord(ArrayCell cell) throws SQLException;
  public abstract void deleteRecord(ArrayCell cell) throws SQLException;
  public abstract void updateRecord(ArrayCell cell, boolean jdbc) throws SQLException;

  protected void trimCache(DataSource2 preferedOwner) throws SQLException {
    super.trimCache(preferedOwner);
    if (listeners.size() == 0)
      return;
    if (listeners.size() == 1 && listeners.get(0) == preferedOwner)
      return; // 只有调用者自身在监听
    // One helper is created and registered as a cursor listener before any listener is handed to
    // it.
    StatementCache helper = new StatementCache(this);
    FilteredKeyFactory listener;
    if (listeners.size() > 0) {
      addCursorListener(helper);
      synchronized (listeners) { // 从后向前遍历
        // Going backwards, remove(i) leaves lower indices in place, and re-adding preferedOwner at
        // the end puts it past i so it is not visited again.
        for (int i = listeners.size() - 1; i >= 0; i--) {
          listener = (FilteredKeyFactory)listeners.remove(i);
          if (listener == preferedOwner)
            listeners.add(listener);
          else {
            listener.setFilter(helper);
            helper.addEntry(listener);
          }
        }
      }
    }
  }

  protected void addListener(FilteredKeyFactory listener) {
    synchronized (listeners) {
      listeners.add(listener);
    }
  }

  protected void removeListener(FilteredKeyFactory listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  private void addCursorListener(StatementCache helper) {
    synchronized (cursorListeners) {
      cursorListeners.add(helper);
    }
  }

  protected void removeCursorListener(StatementCache helper) {
    synchronized (cursorListeners) {
      cursorListeners.remove(helper);
    }
  }

  protected void notifyRowChanged(byte[] rowKey, Object[] row) {
    if (cursorListeners.size() > 0) {
      // A single RowKey is built and shared by all helpers; the size check above skips building it
      // when there are none.
      RowKey rowKeyObj = new RowKey(rowKey, row, null);
      synchronized (cursorListeners) {
        for (int i = 0; i < cursorListeners.size(); i++) {
          ( (StatementCache)cursorListeners.get(i)).addKey(rowKeyObj);
        }
      }
    }
  }

  protected void notifyRowDeleted(byte[] rowKey) {
    if (cursorListeners.size() > 0) {
      synchronized (cursorListeners) {
        for (int i = 0; i < cursorListeners.size(); i++) {
          ( (StatementCache)cursorListeners.get(i)).addProbeBytes(rowKey);
        }
      }
    }
  }

  protected int getDefaultFetchSize() {
    return 20;
  }

  /**
   * The pool key is two chars: the fetch size and the column count. A request with fetchCount 0 on
   * a 5-column table uses the default of 20, giving chars 20 and 5. A reused buffer has only count
   * and modified reset.
   */
  public RowBuffer4 getRowBuffer(DataSource2 source, int fetchCount) {
    if (fetchCount <= 0)
      fetchCount = getDefaultFetchSize();
    StringBuffer key = new StringBuffer(3);
    key.append( (char)fetchCount);
    key.append( (char)getRecordCount());
    String cacheKey = key.toString();
    RowBuffer4 pipe;
    synchronized (rowCache) {
      pipe = (RowBuffer4)rowCache.remove(cacheKey);
      if (pipe == null) {
        pipe = new RowBuffer4(fetchCount, getRecordCount());
      } else {
        pipe.count = 0;
        pipe.modified = false;
      }
    }
    return pipe;
  }

  protected void cacheRowBuffer(DataGrid rowBuffer) {
    if (rowBuffer != null) {
      // The key here is three chars: rows, cols and capacity.
      StringBuffer key = new StringBuffer(3);
      key.append( (char)rowBuffer.rows);
      key.append( (char)rowBuffer.cols);
      key.append( (char)rowBuffer.capacity);
      String cacheKey = key.toString();
      synchronized (rowCache) {
        if (rowCache.size() > 50) {
          rowCache.clear();
        }
        rowCache.put(cacheKey, rowBuffer);
      }
    }
  }
}
