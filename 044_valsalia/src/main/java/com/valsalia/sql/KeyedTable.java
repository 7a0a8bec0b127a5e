/*
 * Adds per-record locking, index-driven querying and change notification on top of Table, for
 * tables whose records are addressed by byte-array keys. Locks are FileRegion objects kept in
 * lockMap under the record key. lockRecord, releaseLock, unlockAllFor and recycle add and remove
 * these locks, and collectRows and buildResultSet report them as rows. Queries go through
 * matchRecord, which fills a KeyedRowBuffer through the subclass's scanRecord, and then through
 * the cached cursors of queryWithIndex and buildJoin. onListenerEvent moves the other
 * FilteredTable listeners onto a new StatementCache observer, which notifyUpdate and notifyDelete
 * then feed with changed rows.
 */
package com.valsalia.sql;

import com.valsalia.rowset.ByteRowList;
import com.valsalia.concurrent.FileAccessBase;
import com.valsalia.concurrent.FileRegion;
import com.valsalia.expr.BinaryExpr;
import com.valsalia.expr.ExprUtil;
import com.valsalia.global.DateUtil;
import com.valsalia.global.LinkedDeque;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.SyncHashTable;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class KeyedTable
    extends Table {
  /**
   * Maps a record key to the FileRegion locking it; lockRecord's error message treats a null key
   * as the table header. isFree reports the table busy while any entry remains.
   */
  private SyncHashTable lockMap = new SyncHashTable(100);
  /**
   * FilteredTable statements registered through addListener; onListenerEvent drains every entry
   * except the source onto a StatementCache.
   */
  private LinkedDeque listeners = new LinkedDeque();
  /**
   * StatementCache instances registered by onListenerEvent; notifyUpdate and notifyDelete push
   * changed rows to each one.
   */
  private ObjectList observers = new ObjectList();

  protected abstract byte[] fetchRecord(byte[] key, int ordinal) throws
      SQLException;

  /**
   * Resets the buffer's offset and count and sets its range to rowCount rows, then lets scanRecord
   * decode the record at key into it. Returns true when scanRecord reports at least one row.
   */
  protected boolean matchRecord(TransactionManager sender, byte[] key,
                                KeyedRowBuffer values, int rowCount, int events) throws
      SQLException {
    try {
      values.offset = 0;
      values.count = 0;
      values.setRange(0, rowCount);
      values.count = scanRecord(sender, key, rowCount, values.original,
                                     values, events);
      return values.count > 0;
    }
    catch (NullPointerException ex) {
      throw SQLState.SQLException(
          "Maybe you are trying to access a closed table.",
          393216);
    }
  }

  protected abstract int scanRecord(TransactionManager sender, byte[] key,
                                    int rowCount,
                                    byte[][] values, KeyedRowBuffer accessor,
                                    int events) throws SQLException;

  protected abstract byte[] buildRecord(TableStatement tsParam, byte[] key,
                                        KeyedRowBuffer values, int[] types,
                                        Object[] defaults, Object[] fields,
                                        int[] offsets, boolean isNullMask,
                                        int rowCount, int fieldCount,
                                        String recordSpec) throws SQLException;

  protected abstract boolean writeRecord(TableStatement tsParam, byte[] key,
                                         boolean matchData, int events,
                                         String recordSpec) throws SQLException;

  /**
   * By default only a null reference counts as a null key; queryWithIndex uses this to drop rows
   * whose matched key is null.
   */
  protected boolean isNullKey(byte[] key) {
    return key == null;
  }

  protected KeyedTable(String subject, String location, int recordSize,
                       int recordCount,
                       int cacheSize, int preferredEncoding) throws SQLException {
    super(subject, location, recordSize, recordCount, cacheSize,
          preferredEncoding);
  }

  protected abstract long getRecordOffset(byte[] key) throws SQLException;

  protected abstract long getLockLength() throws SQLException;

  protected abstract FileAccessBase getFileAccess() throws SQLException;

  /**
   * True when any owner holds an entry for key, including the caller itself.
   */
  protected boolean isLocked(byte[] key) throws SQLException {
    return lockMap.get(key) != null;
  }

  /**
   * Returns null when signal already owns the lock on key. Otherwise it creates a region that
   * starts at getRecordOffset(key) and spans getLockLength(), and stores it in lockMap under key.
   */
  protected FileRegion lockRecord(Object signal, byte[] key, boolean flag,
                                  int length) throws SQLException {
    try {
      FileRegion lock = null;
      lock = (FileRegion) lockMap.get(key);
      if (lock != null && lock.getOwner() == signal) {
        // already locked by the same owner
        return null;
      }
      lock = getFileAccess().createRegion(signal,
                                                         getRecordOffset(key),
                                                         getLockLength(), flag,
                                                         length);
      lockMap.put(key, lock);
      return lock;
    }
    catch (SQLException ex) {
      throw SQLState.SQLException(
          ( (key == null) ? "Table header " : ("Rowid " +
                                               DateUtil.formatRowId(key, null))) +
          " in " + getObjectName() +
          " has been locked by another process",
          270338);
    }
  }

  /**
   * Returns false at once when sender already owns the lock. Each round subtracts 5 from timeout
   * before sleeping. A timeout of 12 gives three sleeps (12, 7, 2, -3) and returns true at the
   * fourth check if the key is still locked; a timeout of 0 returns true at the first locked
   * check. An interrupt sets the thread's flag again and counts as a timeout.
   */
  protected boolean waitForLock(TransactionManager sender, byte[] key,
                                        int timeout) throws SQLException {
    FileRegion flock = (FileRegion) lockMap.get(key);
    if (flock != null && flock.getOwner() == sender) {
      return false;
    }
    // poll every 5 ms; true means the wait timed out
    while (isLocked(key)) {
      if (timeout <= 0)
        return true;
      timeout -= 5;
      try {
        Thread.sleep(5);
      }
      catch (InterruptedException ex) {
        Thread.currentThread().interrupt();
        return true;
      }
    }
    return false;
  }

  /**
   * Removes the region from lockMap by value rather than by key, then releases it; a null region,
   * as lockRecord returns for an already-owned lock, is ignored.
   */
  protected void unlockRecord(FileRegion region) throws SQLException {
    if (region != null) {
      lockMap.removeValue(region);
      FileRegion.release(region);
    }
  }

  /**
   * Removes and releases the lock on key only when sender owns it. A region owned by anyone else
   * is put back while lockMap's monitor is still held, so collectRows and recycle, which
   * synchronize on the same monitor, never see it missing. Returns false only when the release
   * throws; a key with no lock counts as success.
   */
  protected boolean releaseLock(Object sender, byte[] key) {
    FileRegion region = null;
    synchronized (lockMap) {
      region = (FileRegion) lockMap.remove(key);
      if (region != null && region.getOwner() != sender) {
        lockMap.put(key, region);
        region = null;
      }
    }
    if (region != null) {
      try {
        FileRegion.release(region);
      }
      catch (SQLException ex) {
        return false;
      }
    }
    return true;
  }

  /**
   * Frees every lock owned by the statement's owner and, for a FilteredTable, also drops it from
   * the listeners.
   */
  protected void onEvent(AbstractStatement source) {
    unlockAllFor(source.owner);
    if (source instanceof FilteredTable)
      removeListener( (FilteredTable) source);
  }

  /**
   * Works on a snapshot of lockMap's values. Release errors are swallowed so that one failing
   * region does not stop the rest.
   */
  protected void unlockAllFor(Object sender) {
    Object[] regions = lockMap.values();
    FileRegion region;
    for (int i = 0; i < regions.length; i++) {
      region = (FileRegion) regions[i];
      if (region != null && region.getOwner() == sender) {
        try {
          unlockRecord(region);
        }
        catch (SQLException e) {
        }
      }
    }
  }

  /**
   * Stays busy while any record lock remains, even when the base table reports free.
   */
  public boolean isFree() {
    return super.isFree() && lockMap.getCount() == 0;
  }

  /**
   * Takes a snapshot of lockMap and clears it under its monitor, then releases each region outside
   * the monitor. Errors are ignored so that every region still gets a release attempt.
   */
  public void recycle() throws SQLException {
    super.recycle();
    Object[] regions;
    synchronized (lockMap) {
      regions = lockMap.values();
      lockMap.clear();
    }
    for (int i = 0; i < regions.length; i++) {
      try {
        FileRegion.release( (FileRegion) regions[i]);
      }
      catch (SQLException e) {}
    }
  }

  protected abstract boolean isEmptyRecord(byte[] buffer);

  protected abstract boolean isValidKey(byte[] key);

  protected abstract byte[] getKeyBytes();

  protected abstract byte[] getRowBytes();

  protected abstract int getRecordIndex(byte[] key) throws SQLException;

  protected abstract int getRecordLength(byte[] buffer);

  protected abstract int getRecordSize(byte[] record);

  protected abstract byte[] readBytes(int offset, int length);

  /**
   * A closed table adds nothing. Otherwise it appends one TableRecord per held lock, built from
   * the region's owner, the rowid and its record index. Keys and values are read together under
   * lockMap's monitor and paired by position.
   */
  public void collectRows(Vector results) throws SQLException {
    if (isClosed())
      return;
    Object[] rowids;
    Object[] records;
    synchronized (lockMap) {
      rowids = lockMap.keys();
      records = lockMap.values();
    }
    byte[] rowid;
    for (int i = 0; i < rowids.length; i++) {
      rowid = (byte[]) rowids[i];
      results.addElement(new TableRecord( ( (FileRegion) records[i]).
                                         getOwner(), this, rowid,
                                         getRecordIndex(rowid),
                                         getLockDescription()));
    }
  }

  /**
   * The first column is RECORD NUMBER, then come all stored columns, then two columns both named
   * STATUS: a VARCHAR with the record's user and a JAVA_OBJECT with the TableRecord itself. With 3
   * stored columns, infos has 6 entries: index 0, indexes 1-3, index 4 and index 5. One single-row
   * KeyedRowBuffer is reused for every record, and the stored-column cells stay null when
   * scanRecord finds nothing.
   */
  protected ResultSet buildResultSet(Vector records, String connectionId) throws
      SQLException {
    com.valsalia.sql.common.ColumnBase[] infos = new com.valsalia.sql.common.ColumnBase[getStoredColumnCount() + 3];
    infos[0] = new ColumnInfo(null, 0, "RECORD NUMBER", Types.INTEGER, 1, 8,
                              0, connectionId);
    for (int i = 0; i < getStoredColumnCount(); i++)
      infos[1 + i] = getColumn(i);
    infos[getStoredColumnCount() + 1] = new ColumnInfo(null, 0, "STATUS", Types.VARCHAR,
                                                1, 40, 0, connectionId);
    infos[getStoredColumnCount() + 2] = new ColumnInfo(null, 0, "STATUS",
                                                Types.JAVA_OBJECT,
                                                1, 40, 0, connectionId);
    ObjectList rows = new ObjectList(records.size());
    TableRecord record;
    if (records.size() > 0) {
      Object[] objRecord;
      KeyedRowBuffer values = new KeyedRowBuffer(1, getStoredColumnCount(),
                                         getColumnSizes(),
                                         isReadOnly());
      for (int i = 0; i < records.size(); i++) {
        record = (TableRecord) records.elementAt(i);
        objRecord = new Object[infos.length];
        objRecord[0] = DateUtil.toOrdinal(record.ordinal);
        if (scanRecord(null, record.key, 1, null, values, 0) > 0) {
          for (int j = 0; j < getStoredColumnCount(); j++)
            objRecord[1 + j] = readField(values, infos[1 + j], 0, connectionId);
        }
        objRecord[getStoredColumnCount() + 1] = record.getUser();
        objRecord[getStoredColumnCount() + 2] = record;
        rows.add(objRecord);
      }
    }
    return new CachedResultSet(infos, rows, true, 0, connectionId);
  }

  /** The width of each column's value in a row buffer. */
  protected abstract int[] getColumnSizes();

  protected abstract IndexKey openIndex(int column, OptimizedExpr optimized,
                                        String connectionId) throws SQLException;

  protected abstract boolean checkIndex(int column, IndexKey index,
                                        String connectionId) throws SQLException;

  protected abstract ColumnBase openCursor(int column, OptimizedExpr optimized,
      IndexKey index, String connectionId) throws SQLException;

  /**
   * Looks up the column ordinal in fileHolder by the expression's name. It reuses an IndexKey
   * already held in optimized.right or opens a new one, and uses the SQL text of the expression
   * plus the index as the cache key. A cached cursor is returned at once, and a failed checkIndex
   * yields an empty IndexedRows. The finally block stores the result only when the method
   * completed, and stores null after an exception.
   */
  protected ColumnBase queryWithIndex(RowGrid grid, OptimizedExpr optimized,
                                     int limit, int events, String connectionId,
                                     boolean needsCell) throws SQLException {
    checkOpen();
    int ordinal = fileHolder.get(optimized.name);
    // A negative ordinal for the name is reported as an internal error.
    if (ordinal < 0)
      throw SQLState.SQLException(
          "Inner error on query with index expression", 393216);
    IndexKey index;
    if (optimized.right instanceof IndexKey)
      index = (IndexKey) optimized.right;
    else
      index = openIndex(ordinal, optimized, connectionId);
    String key = OptimizedExpr.toSql(optimized, index);
    ColumnBase c = acquireEntry(key);
    if (c != null)
      return c;
    boolean completed = false;
    try {
      if (checkIndex(ordinal, index, connectionId)) {
        c = openCursor(ordinal, optimized, index, connectionId);
        if (optimized.flagged) {
          // re-check each indexed row against the full expression
          ByteRowList list = new ByteRowList(1000);
          // grid must be a KeyedRowBuffer here. Rows whose matched key is null are left out.
          KeyedRowBuffer values = (KeyedRowBuffer) grid;
          c.reset();
          while (c.next()) {
            if (matchRecord(null, c.getBytes(), values, 1, events)
                && ! (isNullKey(values.keys[0]))
                && ExprUtil.matches(optimized, limit, connectionId)) {
              list.addRow(c.getBytes());
            }
          }
          // The filtered rows replace the index cursor under the same cache key and keep the
          // cursor's type.
          c = new BinaryColumn(key, list, c.type);
        }
      }
      else
        c = IndexedRows.empty(key);
      completed = true;
      return c;
    }
    finally {
      storeEntry(key, completed ? c : null);
    }
  }

  protected abstract Object readField(KeyedRowBuffer values,
                                      com.valsalia.sql.common.ColumnBase column, int fileIndex,
                                      String connectionId) throws SQLException;

  /**
   * Resets the cursor so it is scanned from the start. It keeps each row whose record loads into
   * grid and satisfies cond, and returns the matching keys.
   */
  protected Object buildJoin(RowGrid grid, ColumnBase c,
                             BinaryExpr cond, int limit, int events,
                             String connectionId) throws SQLException {
    // Capacity is sized to the cursor's row count, and grid must be a KeyedRowBuffer.
    ByteRowList result = new ByteRowList(c.size());
    c.reset();
    KeyedRowBuffer values = (KeyedRowBuffer) grid;
    while (c.next()) {
      if (matchRecord(null, c.getBytes(), values, 1, events)
          && ExprUtil.matches(cond, limit, connectionId)) {
        result.addRow(c.getBytes());
      }
    }
    return result;
  }

  protected abstract byte[] encodeRow(TableStatement ts, int[] indexes,
                                      Object[] row, int fileIndex,
                                      String connectionId,
                                      Object[] result) throws SQLException;

  public abstract boolean insertRow(IndexEntry entry) throws SQLException;

  public abstract void updateRow(IndexEntry entry) throws SQLException;

  public abstract void deleteRow(IndexEntry entry,
                                 boolean forRemove) throws SQLException;

  /**
   * Acts only when some listener other than source is registered, for example with listeners [A,
   * source] or [A], but not [source]. It registers a new StatementCache as an observer, then
   * removes the listeners from the last to the first. Each entry equal to source is appended
   * again; every other listener gets the cache as its filter and is added to the cache as busy.
   * Afterwards only source entries remain in the deque.
   */
  protected void onListenerEvent(AbstractStatement source) {
    super.onListenerEvent(source);
    if (listeners.size() > 1 || listeners.size() == 1 &&
        listeners.get(0) != source) {
      StatementCache cache = new StatementCache(this);
      if (listeners.size() > 0) {
        addObserver(cache);
        synchronized (listeners) {
          FilteredTable listener;
          for (int i = listeners.size() - 1; i >= 0; i--) {
            listener = (FilteredTable) listeners.removeAt(i);
            if (listener == source) {
              listeners.addLast(listener);
            }
            else {
              listener.setFilter(cache);
              cache.addBusy(listener);
            }
          }
        }
      }
    }
  }

  protected void addListener(FilteredTable statement) {
    synchronized (listeners) {
      listeners.addLast(statement);
    }
  }

  protected void removeListener(FilteredTable statement) {
    synchronized (listeners) {
      listeners.removeFirstOccurrence(statement);
    }
  }

  private void addObserver(StatementCache cache) {
    synchronized (observers) {
      observers.add(cache);
    }
  }

  protected void removeObserver(StatementCache cache) {
    synchronized (observers) {
      observers.removeElement(cache);
    }
  }

  /**
   * Builds one HashKey from the rowid and the new data and hands it to every observer's addFree.
   * Nothing is built when there are no observers.
   */
  protected void notifyUpdate(byte[] rowid, byte[] newData) {
    if (observers.size() > 0) {
      HashKey free = new HashKey(rowid, newData, null);
      synchronized (observers) {
        for (int i = 0; i < observers.size(); i++) {
          ( (StatementCache) observers.elementAt(i)).addFree(free);
        }
      }
    }
  }

  /**
   * Passes the deleted key to each observer's addKey, and does nothing when there are no
   * observers.
   */
  protected void notifyDelete(byte[] key) {
    if (observers.size() > 0) {
      synchronized (observers) {
        for (int i = 0; i < observers.size(); i++) {
          ( (StatementCache) observers.elementAt(i)).addKey(key);
        }
      }
    }
  }

  /**
   * The default is writable, and buildResultSet passes this flag to its KeyedRowBuffer.
   */
  public boolean isReadOnly() {
    return false;
  }
}
