/*
 * Keeps a storage-backed table's shared runtime state and uses it to answer indexed queries, plan
 * which conditions go to which index, hold row and table locks, store extra columns in a side
 * record file, and apply column changes through a temporary table. A query condition is resolved
 * through the index handlers in trailer, and the result is cached in resultCache under a string
 * key; later conditions are intersected with it, by scanning rows or by merging two results. Locks
 * live in recordLocks, keyed by boxed row id or byte[] key, with row id zero turned into one
 * shared header key; most changes to the map run under its own monitor, and the lock objects are
 * released outside it. Subclasses supply the storage work, such as fetching rows, taking locks and
 * counting records, through the abstract methods. trailer and resultCache must be set before
 * resolveQuery runs, because it reads both without a null check, and clearAll sets both to null.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.IntList;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntObjectList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.Markers;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectListBase;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.sql.StatementInfo;
import com.valsalia.storage.RemoteEntry;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.AbstractStorageInitializer;
import com.valsalia.storage.RangeLock;
import com.valsalia.storage.StorageConfig;
import com.valsalia.storage.VfsEntry;
import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.FunctionExpression;
import com.valsalia.aggregate.NamedValue;
import com.valsalia.aggregate.Operators;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class BaseTable extends AbstractStorageInitializer implements IndexedTable
{
  /**
   * Set from the constructor's w argument. getCount() returns it, and it is passed on to the
   * record file, the temporary table and index cursors. invokeFunction only acts when it equals
   * 4096.
   */
  private int rowIdMode;
  protected String name = null;

  protected boolean isEnabled()
  {
    return true;
  }

  @Override
  protected String getTypeLabel()
  {
    return "table";
  }

  /**
   * A closed table reports "CLOSED" even when it is also idle. An open idle table reports "idle",
   * and any other state gives an empty string.
   */
  protected String describeState()
  {
    String s = null;
    boolean b = this.isClosed();
    if (b)
    {
      s = "CLOSED";
    }
    else
    {
      if (this.isIdle())
      {
        s = "idle";
      }
      else
      {
        s = "";
      }
    }
    return s;
  }
  /**
   * Maps a normalized lock key to the RangeLock that holds it. Row id 0 is stored under
   * Markers.NULL_KEY, and byte[] keys are copied before they are stored. isIdle counts a table as
   * idle only when this map is empty.
   */
  private EncodingMap recordLocks = new EncodingMap(100);

  private TempIndexBuilder storage;
  /**
   * resolveQuery treats this value and INDEX_SCAN as "no index handler", and builds the result
   * through createResult instead of a handler. buildKey passes it as both the condition position
   * and the operand position.
   */
  protected static final int INDEX_NONE = -1;
  protected static final int INDEX_SCAN = -2;

  /**
   * Index handlers looked up by name through indexOf. clearAll and releaseStorage set it to null,
   * so hasSimpleIndex, resolveQuery and findOrBuildKey need it set again before they run.
   */
  private transient IndexHandlers trailer = null;
  protected abstract long readKey(ResultTable x) throws SQLException;

  /**
   * Passes the row's current value to isNullKey. filterResult skips a fetched row when this
   * returns true, so a subclass can widen what counts as an empty row by overriding isNullKey.
   */
  protected boolean isNullRow(ResultTable x) throws SQLException
  {
    return isNullKey(x.currentValue());
  }

  protected boolean isNullKey(Object o) throws SQLException
  {
    return o == null;
  }
  public static final int MAX_RECORDS = 2000000;

  public abstract VfsEntry getVfsEntry();
  protected abstract PositionedStorage openStorage() throws SQLException;

  /**
   * The default true makes getPrefixedName and getQualifiedName return the file's base name alone,
   * and makes prefixName leave names unchanged.
   */
  public boolean usesTableNamePrefix()
  {
    return true;
  }
  /**
   * Holds the map's monitor only while values() is read, then filters outside the lock. The array
   * is cast to Object[], and only BaseTable instances are copied into the vector. Each slot is
   * nulled once it has been visited.
   */
  public static Vector collectTables(EncodingMap table)
  {
    Object values = null;
    synchronized (table)
    {
      values = table.values();
    }
    Vector vector = new Vector(((Object[])values).length);
    for (int i = 0; i < ((Object[])values).length; i++)
    {
      if (((Object[])values)[i] instanceof BaseTable)
      {
        vector.addElement(((Object[])values)[i]);
      }
      ((Object[])values)[i] = null;
    }
    values = null;
    return vector;
  }
  protected static final int checkIndexColumn(StatementInfo dbf, String s) throws SQLException
  {
    // A context that is not a AbstractCursor reports 0.
    return dbf instanceof AbstractCursor ? ((AbstractCursor)dbf).database.getTableHandle().hasSimpleIndex(s) : 0;
  }
  /**
   * Returns 1 only when the named handler exists and is a ResolvedColumn but not an
   * ExpressionIndex. Returns 0 for a name that is not found (negative index) and for every other
   * handler type.
   */
  protected int hasSimpleIndex(String name)
  {
    int idx = this.trailer.indexOf(name);
    if (idx >= 0)
    {
      Object x = this.trailer.get(idx);
      if (x instanceof ResolvedColumn)
      {
        if (!(x instanceof ExpressionIndex))
        {
          return 1;
        }
      }
    }
    return 0;
  }

  /**
   * The cache key is built from the condition and its evaluated value. Bit 0 of mode decides two
   * things: when it is clear, the cache is asked for a shared entry and nothing is released here;
   * when it is set, the handler's result is narrowed by a row filter and the key is released in
   * finally. For example, mode 2 gives bFlag true and mode 3 gives bFlag false. A cache hit
   * returns before the try block, so no release is made for it.
   */
  protected final BaseResult resolveQuery(AbstractTableAccess kvTable, ResultTable kvTable2, ComparisonNode yaCondEntry, int nExprType, StorageConfig fi, String sSqlType) throws SQLException
  {
    this.checkOpen();
    BaseResult ad = null;
    int index = this.trailer.indexOf(yaCondEntry.name);
    Object value = ResolvedColumn.evaluateValue(this.trailer, index, yaCondEntry, fi, sSqlType);
    String key = ComparisonNode.buildKey(yaCondEntry, value);
    boolean bFlag = (yaCondEntry.mode & 1) == 0;
    // Acquire and release are paired: every path that reaches the try block with bFlag false ends
    // in release, including paths that throw, and then ad may still be null.
    ad = this.resultCache.acquire(key, bFlag);
    if (ad != null)
    {
      return ad;
    }
    boolean b = false;
    try
    {
      // No handler for the name. The result is built from the table itself and marked closed
      // through b in finally.
      if (index == -2 || index == -1)
      {
        b = true;
        return ad = this.createResult(kvTable, yaCondEntry, value, key, fi);
      }
      else if (index < 0)
      {
        // Any other negative position from indexOf is treated as an internal error.
        throw ErrorFactory.create("Inner error on query with index expression", 393216);
      }
      else
      {
        ad = ((ResultSource)this.trailer.get(index)).createResult(this, yaCondEntry, value, key, nExprType, fi, sSqlType);
        // When bit 0 is set, the handler's result is narrowed by evaluating the condition on each
        // fetched row.
        if ((yaCondEntry.mode & 1) != 0)
        {
          ad = this.filterResult(ad, key, kvTable2, yaCondEntry, nExprType, fi, sSqlType);
        }
        return ad;
      }
    }
    finally
    {
      if (ad != null)
      {
        // The closed flag is true only for results built by createResult on the no-index path, and
        // false for handler results.
        ad.closed = b;
      }
      if (!bFlag)
      {
        this.resultCache.release(key, ad);
      }
    }
  }

  /**
   * Compares against the row count capped at the connection's record limit, counted without a
   * recount from the file. For example, with limit 1000 and 500 rows, n = 500 gives true and n =
   * 501 gives false.
   */
  @Override
  public boolean seekRow(long n, StorageConfig fi) throws SQLException
  {
    return n <= this.getCount(false, fi.recordLimit);
  }
  /**
   * The int is cast to a single char between the directory prefix and "&". For example, n = 65
   * gives prefix + "A&" + s.
   */
  public static final String prefixedName(VfsEntry dataFile, int n, String s) throws SQLException
  {
    return dataFile.getDirPrefix() + (char)(n) + "&" + s;
  }
  public static final String prefixWithChar(VfsEntry dataFile, int n) throws SQLException
  {
    return dataFile.getDirPrefix() + (char)(n);
  }

/**
 * Returns rowIdMode, not a row count. The row count comes from getCount(boolean, long).
 */
@Override
public int getCount()
{
  return this.rowIdMode;
}
public void setRowIdMode(int rowIdMode)
{
  this.rowIdMode = rowIdMode;
}


  public String getTableName()
  {
    return this.name;
  }
  /**
   * The number of the table's last record, recounted from its file when UPDATE is set; TIMEOUT
   * bounds the wait for the file.
   */
  public abstract long allocateId(boolean update, int timeout) throws SQLException;

  /**
   * The number of rows as allocateId counts them (recounted from the file when EXACT), but at most
   * LIMIT, the record limit of the connection's settings.
   */
  public long getCount(boolean exact, long limit) throws SQLException
  {
    // The timeout of 0 is passed so the count is taken without waiting for the file.
    long count = this.allocateId(exact, 0);
    // The smaller of count and limit. For example, 5000 rows with a limit of 2000 gives 2000.
    return count < limit ? count : limit;
  }

  /** The charset the table's files are read and written in, as the connection's settings give it. */
  protected String charset;

  /** The charset of the table's files. */
  public String getCharset()
  {
    return this.charset;
  }
  /**
   * Only s1, s2, r, l and timeout go to the superclass. w is kept locally as rowIdMode.
   */
  protected BaseTable(String s1, String s2, int r, int w, int l, int timeout) throws SQLException
  {
    super(s1, s2, r, l, timeout);
    this.setRowIdMode(w);
  }
  protected abstract RangeLock acquireLock(Object owner, Object key, boolean newEntry, int timeout) throws SQLException;

  /**
   * A key counts as locked when it has its own entry, or when any owner holds the table header
   * lock.
   */
  protected boolean hasLockFor(Object key) throws SQLException
  {
    return this.recordLocks.get(key) != null || this.recordLocks.get(Markers.NULL_KEY) != null;
  }

  @Override
  public boolean isIdle()
  {
    // Open cursors in the superclass are not enough to make the table busy; a table holding any
    // row or header lock is also not idle.
    return super.isIdle() && this.recordLocks.size() == 0;
  }
  @Override
  public void clearAll() throws SQLException
  {
    // The column lookup, result cache and index handlers are dropped first, so they must be set up
    // again before queries run.
    this.indexSet = null;
    this.resultCache = null;
    this.trailer = null;
    if (this.recordLocks.size() > 0)
    {
      Object[] array;
      // The locks are copied out and the map cleared under its monitor. Each lock is then released
      // outside the monitor, and a failed release is ignored so that the remaining locks are still
      // released.
      synchronized (this.recordLocks)
      {
        array = this.recordLocks.values();
        this.recordLocks.clear();
      }
      for (int i = 0; i < array.length; i++)
      {
        try
        {
          RangeLock.release((RangeLock)array[i]);
        }
        catch (SQLException ex1)
        {
        }
      }
    }
    // Cursors and listeners are forgotten without being told.
    this.activeCursors.clear();
    this.listeners.clear();
  }
  protected final RangeLock lockRecord(Object owner, long recordId, boolean tryOnce, int timeout) throws SQLException
  {
    // The id is boxed before the generic path, so record 0 becomes the header lock key there.
    return this.lockKey(owner, ObjectUtil.wrapLong(recordId), tryOnce, timeout);
  }
  // A zero row id stands for the table header lock.
  private static final Object normalizeKey(Object key)
  {
    // Any Number whose longValue is 0 maps to the header key, so Integer 0 and Long 0L land on the
    // same entry.
    if (key instanceof Number)
    {
      if (((java.lang.Number)key).longValue() == 0L)
      {
        key = Markers.NULL_KEY;
      }
    }
    return key;
  }
  protected final RangeLock lockKey(Object owner, Object key, boolean tryOnce, int timeout) throws SQLException
  {
    try
    {
      // The normalized key is used for every lookup and store below, and also for choosing the
      // error text.
      key = normalizeKey(key);
      RangeLock existing = (RangeLock)this.recordLocks.get(key);
      // When the key has no entry of its own, the call first waits for any header lock to go away,
      // unless the caller owns it.
      if (existing == null)
      {
        int waited = 0;
        while ((existing = (RangeLock)this.recordLocks.get(Markers.NULL_KEY)) != null)
        {
          // The caller already holds the header lock, which covers every row, so null is returned
          // and no new lock is taken. A caller must not release anything for a null result.
          if (existing.getOwner() == owner)
          {
            return null;
          }

          // Polls every 5 ms and counts 5 per round. With timeout 20, waited passes 0, 5, 10, 15,
          // 20 without failing; after the fifth sleep it is 25 > 20 and the error is thrown, so
          // the wait is about 25 ms.
          if (waited > timeout)
          {
            throw ErrorFactory.create("Table " + this.getTableName() + " has been locked by another process", 721152);
          }

          waited += 5;

          try
          {
            // An InterruptedException is caught and the loop simply goes on polling.
            Thread.sleep(5L);
          }
          catch (InterruptedException ex)
          {
          }
        }
      }
      else if (existing.getOwner() == owner)
      {
        // Re-entrant case: the same owner already holds this key, so null is returned and nothing
        // is added to the map.
        return null;
      }

      // A key held by another owner falls through to here without waiting in this map; acquireLock
      // decides, using tryOnce and timeout. Only a non-null lock is recorded.
      RangeLock entry = this.acquireLock(owner, key, tryOnce, timeout);
      if (entry != null)
      {
        if (key instanceof byte[])
        {
          // The key is copied so the map entry does not change if the caller later changes its
          // array.
          key = ArrayUtil.copyBytes((byte[])key);
        }

        this.recordLocks.put(key, entry);
      }
      return entry;
    }
    catch (SQLException ex)
    {
      // Every SQLException, including the wait timeout above, is rethrown with one message that
      // names either the table header or the row key.
      throw ErrorFactory.create((key == Markers.NULL_KEY ? "Table header " : "Rowid " + ObjectUtil.describeKey(key, null)) + " in " + this.getTableName() + " has been locked by another process", 721152);
    }
  }
  protected boolean canLockRecord(Object handle, long recordId, int timeout) throws SQLException
  {
    // Boxes the id, so 0 checks the header key.
    return this.canLockKey(handle, ObjectUtil.wrapLong(recordId), timeout);
  }
  /**
   * Returns true only when a conflicting lock is still present after the timeout runs out. It
   * returns false when the caller owns the key, or owns the header while the key has no entry, and
   * also when every blocking lock goes away during the wait.
   */
  protected boolean canLockKey(Object handle, Object key, int timeout) throws SQLException
  {
    Object actualKey = normalizeKey(key);
    RangeLock existing = (RangeLock)this.recordLocks.get(actualKey);
    if (existing != null)
    {
      if (existing.getOwner() == handle)
      {
        return false;
      }
    }
    else
    {
      RangeLock entry = (RangeLock)this.recordLocks.get(Markers.NULL_KEY);
      if (entry != null && entry.getOwner() == handle)
      {
        return false;
      }
    }

    // Polls in 5 ms steps and takes 5 off the timeout each time. With timeout 12 the checks run at
    // 12, 7, 2 and -3, and a lock still present at -3 gives true. A timeout of 0 or less answers
    // after one check.
    while (this.hasLockFor(actualKey))
    {
      if (timeout <= 0)
      {
        return true;
      }
      else
      {
        timeout -= 5;
        try
        {
          Thread.sleep(5L);
        }
        catch (InterruptedException ex)
        {
        }
      }
    }
    return false;
  }
  protected void setRecordLock(long recordId, RangeLock entry) throws SQLException
  {
    // Boxes the id, so 0 releases the header key entry.
    this.setLock(ObjectUtil.wrapLong(recordId), entry);
  }
  /**
   * Releases entry and removes it from the map. If a different lock was stored under the key, that
   * lock is put back, so only the caller's own entry disappears. The given entry is released in
   * every case, even when it was not the one in the map. A null entry does nothing.
   */
  protected void setLock(Object key, RangeLock entry) throws SQLException
  {
    if (entry != null)
    {
      Object actualKey = normalizeKey(key);
      synchronized (this.recordLocks)
      {
        Object prev = this.recordLocks.remove(actualKey);
        if (prev != entry)
        {
          if (prev != null)
          {
            if (actualKey instanceof byte[])
            {
              actualKey = ArrayUtil.copyBytes((byte[])actualKey);
            }

            // The key is removed and put back inside the same synchronized block, so other threads
            // never see it missing. A byte[] key is copied as in lockKey.
            this.recordLocks.put(actualKey, prev);
          }
        }
      }

      RangeLock.release(entry);
    }
  }
  /**
   * Returns true when the key has no entry, when the entry belongs to another owner (it is put
   * back and left held), or when the caller's entry was released. It returns false only when the
   * release throws; by then the entry has already been removed from the map.
   */
  protected boolean tryReleaseLock(Object owner, Object key)
  {
    Object actualKey = normalizeKey(key);
    RangeLock entry;
    synchronized (this.recordLocks)
    {
      entry = (RangeLock)this.recordLocks.remove(actualKey);
      if (entry == null)
      {
        return true;
      }

      if (entry.getOwner() != owner)
      {
        if (actualKey instanceof byte[])
        {
          actualKey = ArrayUtil.copyBytes((byte[])actualKey);
        }

        this.recordLocks.put(actualKey, entry);
        entry = null;
      }
    }

    try
    {
      if (entry != null)
      {
        RangeLock.release(entry);
      }
    }
    catch (SQLException ex)
    {
      return false;
    }

    return true;
  }
  /**
   * Goes through the key and value arrays that entries() returns. Each lock whose owner is the
   * given one is handed to setLock, which removes it and releases it. Failures are ignored so that
   * the owner's other locks are still handled.
   */
  protected void releaseLocksOwnedBy(Object owner)
  {
    if (this.recordLocks.size() > 0)
    {
      Object[][] pairs = this.recordLocks.entries();
      Object[] keys = pairs[0];
      Object[] values = pairs[1];
      for (int i = 0; i < keys.length; i++)
      {
        RangeLock entry = (RangeLock)values[i];
        if (entry != null)
        {
          if (entry.getOwner() == owner)
          {
            try
            {
              this.setLock(keys[i], entry);
            }
            catch (SQLException ex)
            {
            }
          }
        }
      }
    }
  }
  /**
   * The same result set as openResultSet with no SQL type.
   */
  public final ResultSet getResultSet() throws SQLException
  {
    return this.openResultSet(null);
  }
  /**
   * Lists the table's current locks, one row each, as an in-memory result set.
   */
  public final ResultSet openResultSet(String sSqlType) throws SQLException
  {
    Vector v = new Vector();
    this.collectRecords(v);
    return this.buildResultSet(v, this.getVfsEntry().getSource(), sSqlType);
  }
  /**
   * A closed table adds nothing. Otherwise the key and value arrays are taken under the map's
   * monitor, and each lock becomes a RecordEntry carrying the record number computed from its key.
   */
  public final void collectRecords(Vector vec) throws SQLException
  {
    if (!this.isClosed())
    {
      if (this.recordLocks.size() > 0)
      {
        Object[][] pairs;
        synchronized (this.recordLocks)
        {
          pairs = this.recordLocks.entries();
        }
        Object[] keys = pairs[0];
        Object[] values = pairs[1];
        for (int i = 0; i < keys.length; i++)
        {
          Object key = keys[i];
          vec.addElement(new RecordEntry((RangeLock)values[i], this, key, this.computeRecordNumber(key)));
        }
      }
    }
  }
  protected abstract long computeRecordNumber(Object key) throws SQLException;
  /**
   * Column layout: position 0 is RECORD NUMBER (JDBC BIGINT), positions 1 to colCount are the
   * table's columns, then STATUS (VARCHAR) and LOCK (JAVA_OBJECT). With 3 table columns the array
   * has 6 entries, STATUS at 4 and LOCK at 5.
   */
  protected final ResultSet buildResultSet(Vector entries, StorageConfig source, String sSqlType) throws SQLException
  {
    int colCount = this.getColumnCount(null);
    com.valsalia.sql.common.ColumnInfo[] columns = new com.valsalia.sql.common.ColumnInfo[colCount + 3];
  columns[0] = new com.valsalia.sql.common.ColumnInfo(null, 0, "RECORD NUMBER", -5, 1, 8, 0, 0, sSqlType);
    for (int i = 0; i < colCount; i++)
    {
      Column fieldDefinition = this.getColumnAt(null, i);
      columns[1 + i] = ColumnValue.toColumn(fieldDefinition, sSqlType);
    }
  columns[colCount + 1] = new com.valsalia.sql.common.ColumnInfo(null, 0, "STATUS", 12, 1, 40, 0, 0, sSqlType);
  columns[colCount + 2] = new com.valsalia.sql.common.ColumnInfo(null, 0, "LOCK", 2000, 1, 40, 0, 0, sSqlType);
    ObjectArrayList rows = new ObjectArrayList(entries.size());
    if (entries.size() > 0)
    {
      // One cursor is opened for the whole list and reused for each row. With no entries no cursor
      // is opened, and the result set keeps the full column list.
      ResultTable row = this.getCursor(null, 1);
      for (int i = 0; i < entries.size(); i++)
      {
        RecordEntry entry = (RecordEntry)entries.elementAt(i);
        Object[] data = new Object[columns.length];
        data[0] = ObjectUtil.boxLong(entry.position);
        // When the row can't be fetched, the table's cells stay null, but the record number,
        // status and lock entry are still filled in.
        if (this.fetchRow(null, entry.value, row, 1, source))
        {
          for (int j = 0; j < colCount; j++)
          {
            data[1 + j] = this.readColumnFromRow(row, columns[1 + j], 96, sSqlType);
          }
        }
        data[colCount + 1] = entry.getValue();
        data[colCount + 2] = entry;
        rows.add(data);
      }
    }
    return new MemoryResultSet(columns, rows, sSqlType);
  }
  public abstract ResultTable getCursor(AbstractTableAccess kvTable, int nHolderMode) throws SQLException;
  protected abstract boolean fetchRow(AbstractTableAccess kvTable, Object key, ResultTable kvTable2, int nFlags, StorageConfig fi) throws SQLException;
  protected abstract Object readColumn(Object row, Column column, int nFlags, String sSqlType) throws SQLException;
  /**
   * Reads the column from the cursor's current value through the subclass's readColumn.
   */
  protected Object readColumnFromRow(ResultTable row, Column column, int nFlags, String sSqlType) throws SQLException
  {
    return this.readColumn(row.currentValue(), column, nFlags, sSqlType);
  }

  @Override
  public TempIndexBuilder getHeader()
  {
    return this.storage;
  }
  @Override
  public void setHeader(TempIndexBuilder storage)
  {
    this.storage = storage;
  }

  @Override
  public IndexHandlers getTrailer()
  {
    return this.trailer;
  }
  @Override
  public void setTrailer(IndexHandlers trailer)
  {
    this.trailer = trailer;
  }
  /**
   * Releases the header builder once and clears it, so a second call does nothing. The index
   * handlers are dropped as well.
   */
  protected void releaseStorage()
  {
    if (this.storage != null)
    {
      this.storage.release();
      this.storage = null;
    }

    this.trailer = null;
  }
  protected abstract int executeCommand(int nCode, String sTableName, Object[] cmdParams) throws SQLException;
  /**
   * exprTypes lists positions in indexColumns and must have at least one entry. The first
   * condition is resolved, and each later one is intersected with the running result, using the
   * first condition's prefix as the merge kind. For exprTypes {2, 0, 1}, the result starts from
   * indexColumns[2]; if merging indexColumns[0] leaves it empty, indexColumns[1] is never
   * evaluated.
   */
  protected ValueCursor evaluateIndexes(AbstractTableAccess kvTable, ResultTable kvTable2, Object[] indexColumns, int[] exprTypes, int nExtraMode, StorageConfig fi, String sSqlType) throws SQLException
  {
    ComparisonNode firstCondEntry = (ComparisonNode)indexColumns[exprTypes[0]];
    BaseResult result = this.resolveQuery(kvTable, kvTable2, firstCondEntry, nExtraMode, fi, sSqlType);
    int comparisonKind = firstCondEntry.prefix;
    int i = 1;
    while (i < exprTypes.length && result.getSize() != 0L)
    {
      ComparisonNode nextCondEntry = (ComparisonNode)indexColumns[exprTypes[i]];
      result = this.intersectResults(comparisonKind, kvTable, kvTable2, result, nextCondEntry, nExtraMode, fi, sSqlType);
      i++;
    }

    // The returned cursor uses the first condition's width, whichever conditions narrowed it.
    return result.getItem(firstCondEntry.width);
  }
  /**
   * The cache key is the left result's name, "&", then the right condition's key, so the same
   * chain of conditions reuses one cached result. A hit is returned directly. Otherwise the key is
   * released in finally unless the condition is inverted, which matches how it was acquired.
   */
  private final BaseResult intersectResults(int n, AbstractTableAccess kvTable, ResultTable kvTable2, BaseResult left, ComparisonNode right, int nFlags, StorageConfig fi, String sSqlType) throws SQLException
  {
    String compKey = ComparisonNode.buildKey(right, ColumnSet.convert(right.opType, right.value, 1, sSqlType));
    BaseResult result;
    String childKey = left.name + "&" + compKey;
    result = this.resultCache.acquire(childKey, right.inverted);
    if (result != null)
    {
      return result;
    }
    else
    {
      try
      {
        // Small inputs are filtered row by row, larger ones are merged with a separate lookup.
        if (left.getSize() <= 800L)
        {
          // A LongList from the row scan becomes a bit-string result; any other value is treated
          // as a list of keys. Both keep the left side's type. For example, a left result of 800
          // rows takes this path and one of 801 rows takes the merge path.
          Object evalResult = this.evaluateRows(kvTable2, left, right, nFlags, fi, sSqlType);
          if (evalResult instanceof LongList)
          {
            result = new BitStringValue(childKey, (LongList)evalResult, left.type);
          }
          else
          {
            result = new KeyIndex(childKey, (ObjectArrayList)evalResult, left.type);
          }

        }
        else
        {
          // The right side is resolved on its own, through the cache or an index, then merged with
          // the left using kind n. The merged result takes its closed flag from the right result.
          BaseResult rightResult = this.resolveQuery(kvTable, kvTable2, right, nFlags, fi, sSqlType);
          result = ConnectionUtil.createMerged(childKey, n, left, rightResult);
          result.closed = rightResult.closed;
        }
        return result;
      }
      finally
      {
        if (!right.inverted)
        {
          this.resultCache.release(childKey, result);
        }
      }
    }
  }
  protected abstract Object evaluateRows(ResultTable kvTable, BaseResult ad, ColumnSet yc, int nCmpMode, StorageConfig fi, String sSqlType) throws SQLException;
  /**
   * Walks the original result from its start, fetching each row id into the given cursor. A row
   * that can't be fetched or is null is skipped. A row is kept when Operators.matches succeeds,
   * which is evaluated after fetchRow has positioned the cursor. The kept ids form a KeyIndex
   * under childKey with the original type.
   */
  protected BaseResult filterResult(BaseResult original, String childKey, ResultTable kvTable2, ComparisonNode compKey, int nFlags, StorageConfig fi, String sSqlType) throws SQLException
  {
    ObjectArrayList v = new ObjectArrayList(200);
    ResultTable row = kvTable2;
    original.reset();
    while (original.hasNext())
    {
      Object rowId = original.nextValue();
      if (this.fetchRow(null, rowId, row, 1, fi))
      {
        if (!this.isNullRow(row))
        {
          if (Operators.matches(compKey, nFlags, sSqlType))
          {
            v.add(rowId);
          }
        }
      }
    }
    return new KeyIndex(childKey, v, original.type);
  }
  public abstract int getColumnCount(AbstractTableAccess kvTable) throws SQLException;
  /**
   * Built empty on first use. clearAll sets it to null, so the next lookup starts again from an
   * empty set.
   */
  protected ColumnLookup getIndexSet() throws SQLException
  {
    if (this.indexSet == null)
    {
      this.indexSet = new ColumnLookup();
    }
    return this.indexSet;
  }
  /**
   * The base form resolves the reference through the column set's findByKey, and does not use the
   * access object.
   */
  protected Column lookupColumn(AbstractTableAccess kvTable, ColumnRef nameResolver) throws SQLException
  {
    return this.getIndexSet().findByKey(nameResolver);
  }
  protected final Column getColumn(ColumnRef nameResolver) throws SQLException
  {
    return this.lookupColumn(null, nameResolver);
  }
  /**
   * Wraps the plain name in a ColumnRef and resolves it with no access object.
   */
  protected final Column getColumnByName(String name) throws SQLException
  {
    return this.lookupColumn(null, new ColumnRef(name));
  }
  protected Column getColumnAt(AbstractCursor dbf, int index) throws SQLException
  {
    return this.getIndexSet().getAt(index);
  }
  public int indexOfColumn(Column fieldDefinition) throws SQLException
  {
    return this.getIndexSet().indexOf(fieldDefinition);
  }
  protected abstract ColumnValue createColumnValue(ValueFetcher fetchData, StatementInfo statement, int nFlags, Column fieldDefinition, String sSqlType) throws SQLException;
  /**
   * A temporary index is opened only when args is non-null and getCount() (rowIdMode) equals 4096.
   * Otherwise 0 is returned without any work.
   */
  protected int invokeFunction(int nCmdType, String sSql, Object[] args, int n) throws SQLException
  {
    return args != null && this.getCount() == 4096 ? TempIndexBuilder.openTempIndex(this, nCmdType, sSql, args, n) : 0;
  }

  /**
   * The default of 0 index infos makes applyConditions return at once and leaves buildBestKey with
   * no candidates, so it returns null.
   */
  protected int getFieldCount() throws SQLException
  {
    return 0;
  }
  protected DatabaseInfo getInfoAt(int index) throws SQLException
  {
    return null;
  }

  protected boolean isSingleIndexMode()
  {
    return false;
  }
  protected boolean supportsIndex(DatabaseInfo index)
  {
    return false;
  }
  protected boolean isReadOnlyTable()
  {
    return false;
  }
  /**
   * Readies the table for rows that a cursor writes: it must still be open.
   */
  protected void begin() throws SQLException
  {
    this.checkOpen();
  }
  /**
   * The table alias is cleared while the value is formatted and put back in finally, also
   * when formatting throws.
   */
  protected static String toDisplayString(StatementInfo dbf, Object o)
  {
    String oldTemp = dbf.getAlias();
    if (oldTemp != null)
    {
      dbf.setAlias(null);
    }

    try
    {
      return Operators.appendValue(new StringBuffer(), o).toString();
    }
    finally
    {
      if (oldTemp != null)
      {
        dbf.setAlias(oldTemp);
      }

    }
  }
  /**
   * extraData is turned into a list of names, and each name is formatted and matched to a
   * condition position. A single name without a match makes the whole result null, and so does an
   * empty list, because tmp is only created on a match. The Integer.MAX_VALUE marker from a "NOT
   * DELETED()" match counts as found but is not added. The positions returned are the ones
   * applyConditions removes once the index covers them.
   */
  private static IntList computeRefs(StatementInfo dbf, int nCompleteValueType, ObjectArrayList v_cc, ObjectArrayList vDepsList, Object extraData, boolean bInternal)
  {
    ObjectArrayList names = Operators.toList(extraData, 1042);
    IntList tmp = null;
    for (int j = 0; j < names.size(); j++)
    {
      String name = toDisplayString(dbf, names.getElement(j));
      int k = findMatchIndex(name, dbf, nCompleteValueType, v_cc, vDepsList, bInternal);
      if (k < 0)
      {
        tmp = null;
        break;
      }
      if (tmp == null)
      {
        tmp = new IntList();
      }
      if (k < 2147483647)
      {
        tmp.add(k);
      }
    }
    return tmp;
  }
  /**
   * Returns the first position whose dependency key code equals nCompleteValueType and whose
   * condition formats to the same text. A null dependency list skips the scan. When nothing
   * matches and the call is not internal, the text "NOT DELETED()" yields Integer.MAX_VALUE;
   * otherwise the result is -1.
   */
  private static int findMatchIndex(String variablesDef, StatementInfo dbf, int nCompleteValueType, ObjectArrayList v_cc, ObjectArrayList vIndexDefList, boolean bInternal)
  {
    int k = -1;
    if (vIndexDefList != null)
    {
      for (int i = 0; i < vIndexDefList.size(); i++)
      {
        if (nCompleteValueType == ConnectionUtil.keyCode(((PairSwapper)vIndexDefList.getElement(i)).orders))
        {
          if (variablesDef.equals(toDisplayString(dbf, v_cc.getElement(i))))
          {
            k = i;
            break;
          }
        }
      }
    }
    if (k < 0 && !bInternal)
    {
      if ("NOT DELETED()".equals(variablesDef))
      {
        k = 2147483647;
      }
    }
    return k;
  }
  /**
   * When the trailer has a handler for the name and the type is not binary, a key is made only if
   * that handler is a DatabaseInfo and the table is not read-only; otherwise null. With no
   * handler, or with a binary type, the best key is chosen from the index infos instead.
   */
  private IndexKey findOrBuildKey(int nSqlTypeArr, String sName, int i, int j, StatementInfo dbf, int nCSLValueType, ObjectArrayList v_cc, ObjectArrayList vDepsList, boolean bInternal) throws SQLException
  {
    int k = this.trailer.indexOf(sName);
    IndexKey indexKey;
    if (k >= 0 && !ColumnInfo.isBinaryType(nSqlTypeArr))
    {
      indexKey = null;
      if (this.trailer.get(k) instanceof DatabaseInfo && !this.isReadOnlyTable())
      {
        indexKey = IndexKey.forKey(sName, k);
      }
    }
    else
    {
      indexKey = this.buildBestKey(sName, i, j, dbf, nCSLValueType, v_cc, vDepsList, bInternal);
    }
    return indexKey;
  }
  /**
   * With no condition context, only the support-level and name-length ranking applies, and the
   * expression hint is never chosen. complex is passed on as the internal flag.
   */
  protected IndexKey buildKey(String name, boolean complex) throws SQLException
  {
    return this.buildBestKey(name, INDEX_NONE, INDEX_NONE, null, 0, null, null, complex);
  }
  // A lower support level wins; on a tie the index with the larger getMaxNameLength() is taken.
  private IndexKey buildBestKey(String name, int conditionIndex, int operandIndex, StatementInfo dbf, int nSqlType, ObjectArrayList v_cc, ObjectArrayList vDepsList, boolean bInternal) throws SQLException
  {
    // MIN_VALUE marks "nothing chosen yet". Because bestLevel starts there, the first candidate
    // that reaches the else-if branch is always taken.
    int beginIndex = Integer.MIN_VALUE;
    int bestLevel = Integer.MIN_VALUE;
    int bestLength = Integer.MIN_VALUE;
    String sIndexName = null;
    FunctionExpression hint = null;
    int columnCount = this.getFieldCount();
    for (int i = 0; i < columnCount; i++)
    {
      DatabaseInfo elementDef = this.getInfoAt(i);
      if (elementDef != null)
      {
        if (elementDef instanceof ColumnInfo)
        {
          Object objUsedIn = ((ColumnInfo)elementDef).getExtraData();
          // An index whose extra data names conditions that can't all be matched, or that names
          // none, is skipped entirely.
          if (objUsedIn != null && computeRefs(dbf, nSqlType, v_cc, vDepsList, objUsedIn, bInternal) == null)
          {
            continue;
          }
        }
        int nSupportLevel = elementDef.getTypeIndex(name);
        // Negative levels, and positive levels once a hint is chosen, go here, where they can only
        // set a hint. Level 0, and positive levels with no hint yet, go to the ranking branch.
        if (nSupportLevel != 0 && (nSupportLevel <= 0 || hint != null))
        {
          // The hint is set at most once, because it sets bestLevel to 0. It needs a
          // ResolvedColumn and a condition with opType 1036 whose side at operandIndex wraps a
          // ColumnValue. The other side then becomes the FunctionExpression argument.
          if (bestLevel != 0 && v_cc != null && elementDef instanceof ResolvedColumn)
          {
            Object objValue = v_cc.getElement(conditionIndex);
            if (objValue instanceof ColumnSet)
            {
              ColumnSet condition = (ColumnSet)objValue;
              if (condition.opType == 1036)
              {
                Object o = operandIndex == 0 ? condition.operand : condition.value;
                if (o instanceof NamedValue && ((NamedValue)o).getValue() instanceof ColumnValue)
                {
                  int k = ((ResolvedColumn)elementDef).lookupIndex(name);
                  if (k >= 0)
                  {
                    sIndexName = elementDef.getTypeName(0);
                    hint = new FunctionExpression(k, new Object[]{operandIndex == 1 ? condition.operand : condition.value});
                    beginIndex = i;
                    bestLevel = 0;
                    bestLength = elementDef.getMaxNameLength();
                  }
                }
              }
            }
          }
        }
        else if (bestLevel < 0 || nSupportLevel < bestLevel || nSupportLevel == bestLevel && elementDef.getMaxNameLength() > bestLength)
        {
          hint = null;
          beginIndex = i;
          bestLevel = nSupportLevel;
          bestLength = elementDef.getMaxNameLength();
          // In single-index mode, a pick at info 0 ends the search.
          if (i == 0 && this.isSingleIndexMode())
          {
            break;
          }
        }
      }
    }

    IndexKey newDef = null;
    // With no candidate, null is returned and the caller leaves the condition out of index
    // planning.
    if (beginIndex != Integer.MIN_VALUE)
    {
      newDef = new IndexKey(name, beginIndex, bestLevel);
      if (hint != null)
      {
        newDef.payload = hint;
        newDef.name = sIndexName;
      }
    }
    return newDef;
  }
  /**
   * v_cc and vDepsList are parallel lists of conditions and their dependencies. A condition an
   * index claims is removed from both, at the same position, and grouped by IndexKey in map.
   * Conditions pushed out of a group, or not used, are appended back with a flag cleared. Each
   * index info then gets an IndexPlanner fed its groups, and buildNode turns each planner into
   * plan entries. Conditions that an index's extra data covers are then deleted.
   */
  protected void applyConditions(StatementInfo dbf, int nCompleteValueType, ObjectArrayList v_cc, ObjectArrayList vDepsList, int nSqlType, boolean bInternal, boolean bLocal) throws SQLException
  {
    int columnCount = this.getFieldCount();
    if (columnCount == 0)
    {
      return;
    }

    EncodingMap map = new EncodingMap(v_cc.size());
    ObjectArrayList vDisplaced = new ObjectArrayList();
    for (int i = 0; i < v_cc.size(); i++)
    {
      PairSwapper baselineDeps = (PairSwapper)vDepsList.getElement(i);
      // A condition without column sets can't be matched to an index and stays where it is.
      if (baselineDeps.columnSets != null)
      {
        int k = ConnectionUtil.keyCode(baselineDeps.orders);
        // The two key codes -2147483542 and -2147483543 take the stricter branch further down.
        if (k != -2147483542 && k != -2147483543)
        {
          // The condition is used when its key code equals the wanted type, or when the code is
          // -2147483541 and its last order entry equals the wanted type.
          if (k == nCompleteValueType || k == -2147483541 && baselineDeps.orders[baselineDeps.orders.length - 1] == nCompleteValueType)
          {
            // Two column sets that end in the same element give no index candidate, so the column
            // sets are cleared and the condition stays in the list.
            if (baselineDeps.columnSets.length == 2 && baselineDeps.columnSets[0][baselineDeps.columnSets[0].length - 1] == baselineDeps.columnSets[1][baselineDeps.columnSets[1].length - 1])
            {
              baselineDeps.columnSets = (int[][])null;
            }
            else
            {
              for (int j = 0; j < baselineDeps.columnSets.length; j++)
              {
                if (ConnectionUtil.keyCode(baselineDeps.columnSets[j]) == nCompleteValueType)
                {
                  IndexKey key = this.findOrBuildKey(baselineDeps.flags[j], baselineDeps.names[j], i, j, dbf, nCompleteValueType, v_cc, vDepsList, bInternal);
                  if (key != null)
                  {
                    ObjectArrayList vVals = (ObjectArrayList)map.get(key);
                    if (vVals != null)
                    {
                      // A group already exists for this key. If its first descriptor belongs to a
                      // condition of another type, that descriptor moves to vDisplaced and the new
                      // one joins the group. Otherwise the new condition's flag is cleared and it
                      // stays in the list.
                      PairSwapper previous = ((ColumnDescriptor)vVals.getElement(0)).owner;
                      int previousCode = ConnectionUtil.keyCode(previous.orders);
                      if (previousCode != nCompleteValueType && (previousCode != -2147483541 || previous.orders[previous.orders.length - 1] != nCompleteValueType))
                      {
                        vDisplaced.add(vVals.removeIndex(0));
                      }
                      else
                      {
                        baselineDeps.flags[j] = 0;
                        vVals = null;
                      }
                    }
                    else
                    {
                      vVals = new ObjectArrayList();
                    }
                    if (vVals != null)
                    {
                      // When the match was the second column set, reset and swapFirstTwo are
                      // called first. The put-back loop near the end clears flags[0] on the
                      // assumption that the matched side sits at position 0.
                      if (j == 1)
                      {
                        ((ColumnSet)v_cc.getElement(i)).reset();
                        baselineDeps.swapFirstTwo();
                      }

                      ColumnDescriptor argsCEntry = new ColumnDescriptor();
                      argsCEntry.nullable = v_cc.removeIndex(i);
                      argsCEntry.owner = (PairSwapper)vDepsList.removeIndex(i);
                      argsCEntry.typeCode = key.name;
                      argsCEntry.value = key.payload;
                      vVals.add(argsCEntry);
                      map.put(key, vVals);
                      // removeIndex shifted the next condition into slot i, so i is stepped back
                      // to visit it.
                      i = i - 1;
                    }
                    // Only the first column set that yields a key is used for a condition.
                    break;
                  }
                }
              }
            }
          }
        }
        else
        {
          for (int j = 0; j < baselineDeps.columnSets.length; j++)
          {
            if (nCompleteValueType == ConnectionUtil.keyCode(baselineDeps.columnSets[j]))
            {
              IndexKey key = this.findOrBuildKey(baselineDeps.flags[j], baselineDeps.names[j], i, j, dbf, nCompleteValueType, v_cc, vDepsList, bInternal);
              // Accepted when the key is exact, or when the other column set is not code
              // -2147483542 and its flag is 0 or binary. In addition, bLocal must be set, or k
              // must not be -2147483542, or the other set must not be that code while the wanted
              // type is 1.
              if (key != null && (key.isExact() || j == 0 && baselineDeps.columnSets.length == 2 && ConnectionUtil.keyCode(baselineDeps.columnSets[1]) != -2147483542 && (baselineDeps.flags[1] == 0 || ColumnInfo.isBinaryType(baselineDeps.flags[1])) || j == 1 && baselineDeps.columnSets.length == 2 && ConnectionUtil.keyCode(baselineDeps.columnSets[0]) != -2147483542 && (baselineDeps.flags[0] == 0 || ColumnInfo.isBinaryType(baselineDeps.flags[0])))
                  && (bLocal || k != -2147483542 || baselineDeps.columnSets.length == 2 && (j == 0 && ConnectionUtil.keyCode(baselineDeps.columnSets[1]) != -2147483542 || j == 1 && ConnectionUtil.keyCode(baselineDeps.columnSets[0]) != -2147483542) && nCompleteValueType == 1))
              {
                ObjectArrayList vVals;
                // In this branch an existing group is never displaced. The new condition's flag is
                // cleared and it stays in the lists.
                if ((ObjectArrayList)map.get(key) != null)
                {
                  baselineDeps.flags[j] = 0;
                  vVals = null;
                }
                else
                {
                  vVals = new ObjectArrayList();
                }
                if (vVals != null)
                {
                  if (j == 1)
                  {
                    ((ColumnSet)v_cc.getElement(i)).reset();
                    baselineDeps.swapFirstTwo();
                  }

                  ColumnDescriptor argsCEntry = new ColumnDescriptor();
                  argsCEntry.nullable = v_cc.removeIndex(i);
                  argsCEntry.owner = (PairSwapper)vDepsList.removeIndex(i);
                  argsCEntry.typeCode = key.name;
                  argsCEntry.value = key.payload;
                  vVals.add(argsCEntry);
                  map.put(key, vVals);
                  i = i - 1;
                }
              }
            }
          }
        }
      }
    }
    // Displaced conditions go back at the end of both lists. The first still-flagged column set of
    // the wanted type has its flag cleared, so it is not claimed again.
    for (int i = 0; i < vDisplaced.size(); i++)
    {
      ColumnDescriptor argsCEntry = (ColumnDescriptor)vDisplaced.getElement(i);
      v_cc.add(argsCEntry.nullable);
      for (int j = 0; j < argsCEntry.owner.columnSets.length; j++)
      {
        if (argsCEntry.owner.flags[j] != 0)
        {
          if (ConnectionUtil.keyCode(argsCEntry.owner.columnSets[j]) == nCompleteValueType)
          {
            argsCEntry.owner.flags[j] = 0;
            break;
          }
        }
      }

      vDepsList.add(argsCEntry.owner);
    }

    // When no index claimed a condition, the lists are left as they are.
    if (map.size() == 0)
    {
      return;
    }

    IndexPlanner activeEi = null;
    ObjectArrayList vResults = new ObjectArrayList(map.size());
    for (int i = 0; i < columnCount; i++)
    {
      DatabaseInfo elementDef = this.getInfoAt(i);
      if (elementDef == null)
      {
        // Infos are taken in order, and the first null ends the walk.
        break;
      }
      ObjectArrayList plainVals = (ObjectArrayList)map.remove(IndexKey.forKey(elementDef.getTypeName(0), i));
      // When the info has a plain group, or no group under its forDescKey key, any per-name groups
      // for this info go back to the lists with flags[0] cleared, so they are not planned twice.
      if (plainVals != null || map.get(IndexKey.forDescKey(elementDef.getTypeName(0), i)) == null)
      {
        for (int k = 0; k < elementDef.getMaxNameLength(); k++)
        {
          ObjectArrayList v1 = (ObjectArrayList)map.remove(new IndexKey(elementDef.getTypeName(k), i, elementDef.getDataTypeCode(k)));
          if (v1 != null)
          {
            for (int j = 0; j < v1.size(); j++)
            {
              ColumnDescriptor e1 = (ColumnDescriptor)v1.getElement(j);
              v_cc.add(e1.nullable);
              e1.owner.flags[0] = 0;
              vDepsList.add(e1.owner);
            }
          }
        }
      }
      IndexPlanner tmpEi = null;
      if (plainVals != null)
      {
        // A plain group feeds every descriptor at position 0. Otherwise the per-name groups feed
        // descriptors at the position getIdentifierCase gives for their type code.
        tmpEi = elementDef.getConnectionInfo();
        for (int j = 0; j < plainVals.size(); j++)
        {
          tmpEi.addExpression(0, (ColumnDescriptor)plainVals.getElement(j));
        }
      }
      else if (map.get(IndexKey.forDescKey(elementDef.getTypeName(0), i)) != null)
      {
        tmpEi = elementDef.getConnectionInfo();
        for (int j = 0; j < elementDef.getMaxNameLength(); j++)
        {
          ObjectArrayList v1 = (ObjectArrayList)map.remove(new IndexKey(elementDef.getTypeName(j), i, elementDef.getDataTypeCode(j)));
          if (v1 != null)
          {
            for (int k2 = 0; k2 < v1.size(); k2++)
            {
              ColumnDescriptor e1 = (ColumnDescriptor)v1.getElement(k2);
              tmpEi.addExpression(elementDef.getIdentifierCase(e1.typeCode), e1);
            }
          }
        }
      }
      if (tmpEi != null)
      {
        // Only one planner of the supported kind is kept, and a later one replaces an earlier one.
        // The others are collected in vResults.
        if (this.supportsIndex(elementDef))
        {
          activeEi = tmpEi;
        }
        else
        {
          vResults.add(tmpEi);
        }
      }
    }

    // If some group matched no index info, no plan nodes are built.
    if (map.size() > 0)
    {
      return;
    }

    if (activeEi != null)
    {
      // The supported planner is merged into each other planner, or planned on its own when it is
      // the only one.
      if (vResults.size() > 0)
      {
        for (int i = 0; i < vResults.size(); i++)
        {
          IndexPlanner tmpEi = (IndexPlanner)vResults.getElement(i);
          tmpEi.merge(activeEi);
        }
      }
      else
      {
        vResults.add(activeEi);
      }
    }

    for (int i = 0; i < vResults.size(); i++)
    {
      IndexPlanner ieii = (IndexPlanner)vResults.getElement(i);
      // For each planner, the defined columns and their index positions (from getPrecision) are
      // collected. The positions are sorted, and the operation types and operands are reordered to
      // match.
      IntList actColsList = new IntList(ieii.defined.length);
      IntList arColNums = new IntList(ieii.defined.length);
      for (int j = 0; j < ieii.defined.length; j++)
      {
        if (ieii.defined[j])
        {
          actColsList.add(j);
          arColNums.add(ieii.getTable().getPrecision(j));
        }
      }
      int[] sortedArColNums = arColNums.toArray();
      ArrayUtil.sort(sortedArColNums);
      int[] sortedExpTypes = new int[sortedArColNums.length];
      Object[] sortedArExprValues = new Object[sortedArColNums.length];
      for (int j = 0; j < sortedArColNums.length; j++)
      {
        int k2 = arColNums.rankOf(sortedArColNums[j]);
        sortedExpTypes[j] = ieii.opTypes[actColsList.indexOfValue(k2)];
        sortedArExprValues[j] = ieii.operands[actColsList.indexOfValue(k2)];
      }
      // One comparison kind over a leading run of index columns can use a single-key matcher.
      boolean isOnlyOneColumn = !this.isSingleIndexMode() && ieii.getTable().getMaxNameLength() >= sortedArColNums.length && sortedArColNums[sortedArColNums.length - 1] == sortedArColNums.length - 1;
      // The leading-run test needs sorted positions that end at length - 1. For example, [0, 1, 2]
      // with at least 3 names qualifies, and [0, 2] does not because 2 differs from 1. Every entry
      // must also share one type that is not 1081, 1078 or 1071.
      if (isOnlyOneColumn)
      {
        for (int j = 1; j < sortedExpTypes.length; j++)
        {
          if (sortedExpTypes[0] != sortedExpTypes[j] || sortedExpTypes[0] == 1081 || sortedExpTypes[0] == 1078 || sortedExpTypes[0] == 1071)
          {
            isOnlyOneColumn = false;
            break;
          }
        }
      }
      ColumnData arExprValues;
      if (isOnlyOneColumn)
      {
        arExprValues = new EscapedValue(sortedExpTypes[0], sortedArColNums, sortedArExprValues);
      }
      else
      {
        arExprValues = new TypedCells(sortedExpTypes, sortedArColNums, sortedArExprValues);
      }
      // Mode 1 builds the node from the single-kind cells and mode 2 from the per-column typed
      // cells.
      IndexPlanner.buildNode(nCompleteValueType, v_cc, vDepsList, ieii, isOnlyOneColumn ? 1 : 2, arExprValues, nSqlType);
      if (ieii.getTable() instanceof ColumnInfo)
      {
        Object extraData = ((ColumnInfo)ieii.getTable()).getExtraData();
        if (extraData != null)
        {
          IntList tmp = computeRefs(dbf, nCompleteValueType, v_cc, vDepsList, extraData, bInternal);
          // Goes backwards so that deleting a position does not shift positions still to be
          // checked. A null match list deletes nothing.
          for (int j = v_cc.size() - 1; j >= 0; j--)
          {
            if (tmp != null && tmp.contains(j))
            {
              v_cc.deleteIndex(j);
              vDepsList.deleteIndex(j);
            }
          }
        }
      }
    }
  }

  /**
   * Used by resolveQuery when the trailer has no handler (positions -1 and -2); builds the result
   * through ResultFactory.
   */
  protected BaseResult createResult(AbstractTableAccess kvTable, ComparisonNode yaCondEntry, Object oExpression, String keyName, StorageConfig fi) throws SQLException
  {
    return ResultFactory.createResult(this, yaCondEntry, oExpression, keyName, fi);
  }
  /**
   * Counts calls to incrementOpenCount. Nothing shown lowers it.
   */
  private int openCount = 0;
  protected int getOpenCount()
  {
    return this.openCount;
  }
  /**
   * Increments before notifying, and the access object is told only when one is given.
   */
  protected void incrementOpenCount(AbstractTableAccess kvTable)
  {
    this.openCount++;
    if (kvTable != null)
    {
      kvTable.notifyOpened();
    }
  }

  /** Whether the table's files must be rebuilt when its flags are next updated. */
  protected boolean needsRebuild;

  @Override
  protected void updateFlags(int actFlags) throws SQLException
  {
    // The rebuild flag is cleared for RemoteEntry files before the flags are passed on.
    if (this.needsRebuild && this.getVfsEntry() instanceof RemoteEntry)
    {
      this.needsRebuild = false;
    }

    super.updateFlags(actFlags);
  }
  /**
   * Lazily built column lookup, read by the column accessors and renames through getIndexSet.
   */
  private volatile ColumnLookup indexSet;
  /**
   * Passed to every record-file read and write, so each row's extra values are tied to this id.
   */
  protected int tableId;
  /**
   * openRecordFile opens the side file only when this is set, and writeRecordValue passes its
   * precision.
   */
  protected Column tableDef;
  /**
   * Side file holding extra column values and names. Null means the table has none, and each
   * method that uses it checks for null first.
   */
  protected LobRowHandler recordFile;
  /**
   * Maps condition keys to query results. notifyCursors clears it when rows change and clearAll
   * sets it to null.
   */
  protected transient CacheManager resultCache = null;
  /**
   * The side file sits beside the data file, with identifier as its extension, and is opened with
   * this table's rowIdMode. Its header is read at once.
   */
  protected void openRecordFile(VfsEntry dataFile, String identifier, int b) throws SQLException
  {
    if (this.tableDef != null)
    {
      VfsEntry modifierListFile = dataFile.withExtension(identifier);
      this.recordFile = new LobRowHandler(modifierListFile, b, this.rowIdMode);
      this.recordFile.readHeader();
    }
  }
  /**
   * Builds a virtual column for each non-null value in the side file. The value's key becomes the
   * column size, and the ordinal is -i - 1, so the first value gets -1 and the second -2. A String
   * value is a required column's name. An Object[] value holds a default and an optional int[5]
   * giving precision, aux value, display size, scale and the required flag (1).
   */
  protected void fillColumnDescriptors(ObjectArrayList defs, boolean bDetail)
  {
    if (this.recordFile != null)
    {
      IntObjectList lst = this.recordFile.getValues();
      int[] keys = lst.keys();
      for (int i = 0; i < keys.length; i++)
      {
        Object value = lst.getValue(keys[i]);
        if (value != null)
        {
          VirtualColumn fd = new VirtualColumn();
          fd.setVirtual(true);
          fd.setSize(keys[i]);
          fd.setOrdinal(-i - 1);
          fd.setPrecision(2000);
          if (value instanceof String)
          {
            fd.setName((String)value);
            fd.setRequired(true);
          }
          else
          {
            Object[] args = (Object[]) value;
            fd.setDefaultValue(args[0]);
            fd.setNullability(1);
            int[] deft = (int[]) args[1];
            if (deft != null)
            {
              fd.setPrecision(deft[0]);
              fd.setAuxValue(deft[1]);
              fd.setDisplaySize(deft[2]);
              fd.setScale(deft[3]);
              fd.setRequired(deft[4] == 1);
            }
          }
          // Cases follow JDBC type codes, for example 4 (INTEGER) gets aux value 4 and display
          // size 11, and -5 (BIGINT) gets 8 and 20. The codes 1112, 1115 and 1116 get their own
          // fixed values, and any code not listed gets aux value 0.
          switch (fd.getSqlType())
          {
            case 16:
            case -7:
              fd.setAuxValue(1);
              break;
            case -6:
              fd.setAuxValue(1);
              fd.setDisplaySize(4);
              break;
            case 5:
              fd.setAuxValue(2);
              fd.setDisplaySize(6);
              break;
            case 4:
              fd.setAuxValue(4);
              fd.setDisplaySize(11);
              break;
            case 7:
              fd.setAuxValue(4);
              break;
            case 6:
            case 8:
              fd.setAuxValue(8);
              break;
            case 1112:
              fd.setAuxValue(8);
              fd.setScale(4);
              break;
            case 2:
            case 3:
              // NUMERIC/DECIMAL: with precision 10 and scale 2 the aux value is 11; with scale 0
              // it is 10. A scale of 12 with precision 10 is cut to 10.
              if (fd.getScale() <= 0)
              {
                fd.setScale(0);
                fd.setAuxValue(fd.getPrecision());
              }
              else
              {
                if (fd.getScale() > fd.getPrecision())
                {
                  fd.setScale(fd.getPrecision());
                }
                fd.setAuxValue(fd.getPrecision() + 1);
              }
              // A display size above 20 caps the aux value at 20 and sets the display size to 20
              // for scale 0, or 19 otherwise.
              if (fd.getDisplaySize() > 20)
              {
                fd.setAuxValue(20);
                if (fd.getScale() == 0)
                {
                  fd.setDisplaySize(20);
                }
                else
                {
                  fd.setDisplaySize(19);
                }
                if (fd.getScale() > fd.getPrecision())
                {
                  fd.setScale(fd.getPrecision());
                }
              }
              break;
            case -5:
              fd.setAuxValue(8);
              fd.setDisplaySize(20);
              break;
            case 91:
            case 92:
            case 93:
              fd.setAuxValue(8);
              break;
            case -2:
            case -3:
            case 1:
            case 12:
              break;
            case 1115:
              fd.setAuxValue(2);
              fd.setDisplaySize(5);
              break;
            case 1116:
              fd.setAuxValue(1);
              fd.setDisplaySize(3);
              break;
            default:
              fd.setAuxValue(0);
              break;
          }
          // In detail mode only required columns are listed.
          if (!bDetail || fd.isRequired())
          {
            defs.add(fd);
          }
        }
      }
    }
  }
  protected final Object readRecordValue(BytesValue record, VirtualColumn fd) throws SQLException
  {
    // Looks the value up by the column's text and this table's id.
    return LobRowHandler.getFieldValue(this.recordFile, record, this.tableId, fd.getText());
  }
  protected void writeRecordValue(BytesValue valueData, int n, StorageConfig fi) throws SQLException
  {
    // With no side file there is nothing to write.
    if (this.recordFile != null)
    {
      LobRowHandler.writeLobRecord(this.recordFile, valueData, this.tableId, this.tableDef.getPrecision(), n, fi);
    }
  }
  protected void flushRecords() throws SQLException
  {
    if (this.recordFile != null)
    {
      this.recordFile.flushRecord();
    }
  }
  /**
   * Passes the two names to setNamedValue in the order given. collectRenamedColumns passes the
   * current name first and the new one second.
   */
  public void renameColumn(String newName, String oldName)
  {
    if (this.recordFile != null)
    {
      this.recordFile.setNamedValue(newName, oldName);
    }
  }
  /**
   * Errors from close are ignored, and the field is cleared in finally, so a failed close still
   * counts as closed.
   */
  protected void closeRecordFile()
  {
    if (this.recordFile != null)
    {
      try
      {
        this.recordFile.close();
      }
      catch (java.lang.Exception ignored)
      {
      }
      finally
      {
        this.recordFile = null;
      }
    }
  }
  protected void syncRecordFile() throws SQLException
  {
    if (this.recordFile != null)
    {
      this.recordFile.writeLobs();
    }
  }
  protected void setRecordFlag(int timeout) throws SQLException
  {
    if (this.recordFile != null)
    {
      this.recordFile.setLockTimeout(timeout);
    }
  }
  protected static void writeCell(BytesValue record, VirtualColumn fd, Object value)
  {
    // The cell position is the column size, which fillColumnDescriptors set to the side file's
    // key.
    LobRowHandler.setRecordValue(record, fd.getSize(), value);
  }
  /**
   * Entries under code 96 are String pairs of current name and new name. A pair with equal names
   * only rewrites the raw value. A virtual column is renamed in the side file, which is flushed
   * once after the loop. A LobNoSQL column can't be renamed. Any other column's new name is
   * upper-cased unless lower case is allowed. Returns null when no column changed name.
   */
  private ObjectArrayList collectRenamedColumns(IntObjectList vals, boolean bKeepLowerCase) throws SQLException
  {
    ObjectArrayList changedColumns = null;
    try
    {
      ObjectListBase lstTemp = (ObjectListBase)vals.getValue(96);
      if (lstTemp != null)
      {
        boolean needsRebuild = false;
        for (int i = 0; i < lstTemp.size(); i++)
        {
          String[] renamed = (String[])lstTemp.getElement(i);
          Column fDef = this.getColumnByName(renamed[0]);
          if (fDef == null)
          {
            throw ErrorFactory.create("Invalid column: " + renamed[0], 213249);
          }

          if (!renamed[0].equals(renamed[1]))
          {
            if (fDef.isVirtual())
            {
              this.renameColumn(renamed[0], renamed[1]);
              needsRebuild = true;
              if (changedColumns == null)
              {
                changedColumns = new ObjectArrayList(1);
              }

              changedColumns.add(fDef);
            }
            else if (fDef.isLobNoSql())
            {
              throw ErrorFactory.create("LobNoSQL column CAN NOT be " + renamed[0], 143360);
            }
            else
            {
              if (!bKeepLowerCase)
              {
                renamed[1] = renamed[1].toUpperCase();
              }

              if (changedColumns == null)
              {
                changedColumns = new ObjectArrayList(1);
              }

              changedColumns.add(fDef);
            }
          }

          fDef.setRawValue(renamed[1]);
          // The column is registered again in the lookup under the current name from the pair.
          this.getIndexSet().put(renamed[0], fDef);
        }

        if (needsRebuild)
        {
          this.flushRecords();
        }
      }
      return changedColumns;
    }
    catch (SQLException ex)
    {
      // Every SQLException, including those raised in this method, is rethrown with the table name
      // in front of its message.
      throw ErrorFactory.create("Failed to alter table " + this.getTableName() + ":" + ex.getMessage(), ex);
    }
  }
  /**
   * Applies an alter list keyed by code. The last name under 11 is the new name, dropped when it
   * equals the current one ignoring case. Code 96 holds renames, 95 columns to add, 98 columns to
   * change and 69 names to drop. Renames run first. With no other change the result is the record
   * number for the new name, or 0. Otherwise the table is rebuilt through a temporary table, index
   * SQL is stored under 5, and the record number is looked up there. When every column is dropped,
   * the negated side-file count is returned.
   */
  protected int applyAlter(StatementInfo statement, IntObjectList lsAlters, int log, AbstractConnection b) throws SQLException
  {
    this.checkOpen();
    String oldName = null;
    if (lsAlters.getValue(11) != null)
    {
      ObjectArrayList ls = (ObjectArrayList)lsAlters.getValue(11);
      oldName = (String)ls.getElement(ls.size() - 1);
      if (oldName.equalsIgnoreCase(this.getPrefixedName()))
      {
        oldName = null;
      }
    }

    int nRowId = 0;
    java.util.Properties sProperties = b.getConfig().properties;
    // Lower-case column names are allowed unless the connection property says otherwise, since the
    // default is true.
    boolean bKeepLowerCase = com.dorlafen.msg.MessageContext.getBooleanProperty(sProperties, "allowLowerCaseFieldName", true);
    ObjectArrayList lsColumnEntries = this.collectRenamedColumns(lsAlters, bKeepLowerCase);
    ObjectListBase lsAdded = (ObjectListBase)lsAlters.getValue(95);
    ObjectListBase lsChanged = (ObjectListBase)lsAlters.getValue(98);
    ObjectListBase lsColumns = (ObjectListBase)lsAlters.getValue(69);
    if (lsColumnEntries != null)
    {
      // prepareAlter runs only when renames are the sole change.
      if (lsAdded == null && lsChanged == null && lsColumns == null)
      {
        if (lsColumnEntries.size() > 0)
        {
          this.prepareAlter(lsColumnEntries, b.getConfig());
        }
      }
      if (lsColumnEntries.size() == 0)
      {
        lsColumnEntries = null;
      }
    }

    if (lsAdded == null && lsChanged == null && lsColumns == null && lsColumnEntries == null)
    {
      if (oldName != null)
      {
        nRowId = this.lookupRecordNumber(oldName);
      }
    }
    else
    {
      // Each existing column starts as a pair of new definition and old definition, with the new
      // slot empty. Added, changed and dropped columns then fill or clear these slots.
      Column[] originalColumns = this.getTableColumns();
      ObjectArrayList pairs = new ObjectArrayList(originalColumns.length + 5);
      EncodingMap indexes = new EncodingMap(originalColumns.length, true);
      for (int i = 0; i < originalColumns.length; i++)
      {
        Object[] entry = new Object[]{null, originalColumns[i]};
        pairs.add(entry);
        indexes.put(originalColumns[i], entry);
      }

      EncodingMap findFromName = new EncodingMap(5, true);
      if (lsAdded != null)
      {
        for (int i = 0; i < lsAdded.size(); i++)
        {
          SqlType addedField = (SqlType)lsAdded.getElement(i);
          Column columnRef = this.getColumnByName(addedField.getColumnName());
          if (columnRef != null)
          {
            // Adding a column that already exists fails before anything is written.
            throw ErrorFactory.create("Refuse to add an existed column " + addedField.getColumnName(), 213249);
          }
          Object[] curr = (Object[]) indexes.get(addedField.getColumnName());
          if (curr == null)
          {
            Object[] entry = new Object[]{addedField, null};
            pairs.add(entry);
            indexes.put(addedField, entry);
            findFromName.put(addedField.getColumnName(), addedField);
          }
          else
          {
            // When the map already has an entry for this name, the added definition fills its new
            // slot instead of making a new pair.
            curr[0] = addedField;
          }
        }
      }

      if (lsChanged != null)
      {
        for (int i = 0; i < lsChanged.size(); i++)
        {
          SqlType changedField = (SqlType)lsChanged.getElement(i);
          Column k1 = this.getColumnByName(changedField.getColumnName());
          if (k1 == null)
          {
            // A column added in the same statement can also be changed, found through
            // findFromName.
            k1 = (Column)findFromName.get(changedField.getColumnName());
            if (k1 == null)
            {
              throw ErrorFactory.create("Refuse to modify an inexistent column " + changedField.getColumnName(), 213249);
            }
          }
          Object[] curr = (Object[]) indexes.get(changedField.getColumnName());
          if (curr == null)
          {
            curr = new Object[]{null, k1};
            pairs.add(curr);
            indexes.put(k1, curr);
          }
          if (curr != null)
          {
            curr[0] = changedField;
          }
        }
      }

      ObjectArrayList vIndexDefList = this.getIndexDefinitions(b.getConfig());
      ObjectArrayList lsColumnsToDrop = new ObjectArrayList();
      if (lsColumns != null)
      {
        for (int i = 0; i < lsColumns.size(); i++)
        {
          String nextDropping = (String)lsColumns.getElement(i);
          Column k1 = this.getColumnByName(nextDropping);
          if (k1 == null)
          {
            k1 = (Column)findFromName.get(nextDropping);
            if (k1 == null)
            {
              throw ErrorFactory.create("Refuse to drop an inexistent column " + nextDropping, 213249);
            }
          }
          else
          {
            // A dropped table column is removed from every index definition that uses it.
            this.removeColumnFromIndexes(vIndexDefList, 69, k1);
          }
          Object[] curr = (Object[]) indexes.get(nextDropping);
          if (curr == null)
          {
            lsColumnsToDrop.add(k1);
          }
          else
          {
            // Clearing both slots makes the pair be removed below.
            curr[1] = null;
            curr[0] = null;
            if (k1.isVirtual())
            {
              lsColumnsToDrop.add(k1);
            }
          }
        }
      }

      // Goes backwards so deletions do not shift pairs that are still to be checked.
      for (int i = pairs.size() - 1; i >= 0; i--)
      {
        Object[] pair = (Object[]) pairs.getElement(i);
        if (pair[0] == null && pair[1] == null)
        {
          pairs.deleteIndex(i);
        }
      }

      if (pairs.size() == 0)
      {
        // Every column was dropped. The side file is closed, and its count is returned as a
        // negative number, so a count of 3 gives -3.
        return -this.closeRecordFileAndGetCount(b.getConfig());
      }

      ObjectArrayList oldPlainColumns = new ObjectArrayList(originalColumns.length);
      ObjectArrayList newPlainColumns = new ObjectArrayList(originalColumns.length);
      ObjectArrayList oldKind2Columns = new ObjectArrayList(originalColumns.length);
      ObjectArrayList newKind2Columns = new ObjectArrayList(originalColumns.length);
      ObjectArrayList oldCopiedColumns = new ObjectArrayList(originalColumns.length);
      ObjectArrayList newCopiedColumns = new ObjectArrayList(originalColumns.length);
      ObjectListBase columnsAfterChanges = new ObjectArrayList(pairs.size());
      ObjectArrayList virtualColumns = new ObjectArrayList();
      Column lobNoSqlCol = null;
      // Kept columns are sorted by kind into plain (1), kind-2 (2) and copied virtual (4) lists.
      // Changed columns go to the copied lists. An added column is LobNoSQL, virtual or plain. If
      // several columns are LobNoSQL, the last one seen is kept.
      for (int i = 0; i < pairs.size(); i++)
      {
        Object[] pair = (Object[]) pairs.getElement(i);
        Column newDef = (Column)pair[0];
        Column oldDef = (Column)pair[1];
        if (oldDef != null)
        {
          if (newDef == null)
          {
            Column newCEntry = (Column)oldDef.clone();
            switch (oldDef.getKind())
            {
              case 1:
                if (oldDef.isLobNoSql())
                {
                  lobNoSqlCol = newCEntry;
                  break;
                }
                newPlainColumns.add(newCEntry);
                oldPlainColumns.add(oldDef);
                columnsAfterChanges.add(newCEntry);
                break;
              case 2:
                newKind2Columns.add(newCEntry);
                oldKind2Columns.add(oldDef);
                columnsAfterChanges.add(newCEntry);
                break;
              case 4:
                newCopiedColumns.add(newCEntry);
                oldCopiedColumns.add(oldDef);
                virtualColumns.add(newCEntry);
                break;
              default:
                break;
            }
          }
          else if (newDef.isLobNoSql())
          {
            lobNoSqlCol = newDef;
          }
          else
          {
            newCopiedColumns.add(newDef);
            oldCopiedColumns.add(oldDef);
            columnsAfterChanges.add(newDef);
          }
        }
        else if (newDef.isLobNoSql())
        {
          lobNoSqlCol = newDef;
        }
        else if (newDef.isVirtual())
        {
          virtualColumns.add(newDef);
        }
        else
        {
          columnsAfterChanges.add(newDef);
        }
      }

if (vIndexDefList != null)
{
  StringBuffer indexSql = new StringBuffer();
  for (int i = 0; i < vIndexDefList.size(); i++)
  {
    // The list holds pairs of index file and definitions, and this extra increment, together with
    // the loop's own, moves two entries per round.
    VfsEntry idxFile = (VfsEntry)vIndexDefList.getElement(i++);
    ObjectArrayList idxDefs = (ObjectArrayList)vIndexDefList.getElement(i);
    if (idxDefs.size() > 0)
    {
      indexSql.append(IndexDefinition.buildIndexSqlFromDefs(statement, oldName, idxFile, idxDefs, b.getConfig()));
    }
  }
  if (indexSql.length() > 0)
  {
    // The built index SQL is handed back to the caller through the alter list under code 5.
    lsAlters.put(5, indexSql.toString());
  }
}

      ObjectArrayList lobColsToSave = LobRowHandler.collectLobColumns(columnsAfterChanges, virtualColumns, lobNoSqlCol, false, b.getConfig());
      // The kind-2 columns are put in front of the copied lists, and their count tells copyIndexes
      // where the original fields end.
      int originalFieldCount = oldKind2Columns.size();
      newCopiedColumns.insertAll(0, newKind2Columns);
      oldCopiedColumns.insertAll(0, oldKind2Columns);
      BaseTable oldTemp = null;
      try
      {
        VfsEntry entry = this.getVfsEntry();
        // The temporary table is created beside the data file under "TMPA", with the same
        // extension. The columns after the change are written there, and the new table is opened
        // and initialized.
        VfsEntry oldTempEntry = entry.createFile("TMPA", entry.getExtension());
        this.writeTempTable(false, oldTempEntry, columnsAfterChanges, lobColsToSave, bKeepLowerCase, b.getConfig(), b);
        oldTemp = this.createTempTable(this.rowIdMode, oldTempEntry, log, b.getConfig(), b);
        oldTemp.initialize(log, b.getConfig());
        Column[] origColumns = new Column[newCopiedColumns.size()];
        for (int i = 0; i < origColumns.length; i++)
        {
          // Each moved column is matched by name to its column in the temporary table.
          origColumns[i] = oldTemp.getColumnByName(((Column)newCopiedColumns.getElement(i)).getText());
        }
        Column[] tmpColumns = new Column[newPlainColumns.size()];
        for (int i = 0; i < tmpColumns.length; i++)
        {
          tmpColumns[i] = oldTemp.getColumnByName(((Column)newPlainColumns.getElement(i)).getText());
        }
        this.copyIndexes(oldTemp, oldPlainColumns, tmpColumns, oldCopiedColumns, origColumns, originalFieldCount, b.getConfig());
        this.closeRecordFileAndGetCount(b.getConfig());
        if (oldName == null)
        {
          oldName = this.getVfsEntry().getBaseName();
        }
        // The record number is taken from the temporary table's side file, under the new name or,
        // when there is none, the current base name.
        nRowId = oldTemp.lookupRecordNumber(oldName);
      }
      finally
      {
        if (oldTemp != null)
        {
          // The temporary table is released whether or not the rebuild succeeded.
          oldTemp.release(log, -1);
        }
      }
    }
    return nRowId;
  }
  /**
   * Example: base name "orders" and table name "T" give "orders" with the prefix flag set, and "T"
   * without it.
   */
  protected String getPrefixedName()
  {
    if (this.usesTableNamePrefix())
    {
      return this.getVfsEntry().getBaseName();
    }
    else
    {
      return this.getTableName();
    }
  }
  protected String getQualifiedName()
  {
    // Example: base name "orders" and table name "T" give "orders_T" when the prefix flag is
    // false.
    if (this.usesTableNamePrefix())
    {
      return this.getVfsEntry().getBaseName();
    }
    else
    {
      return this.getVfsEntry().getBaseName() + "_" + this.getTableName();
    }
  }
  /**
   * Example: with the prefix flag false and base name "orders", "x" becomes "orders_x".
   */
  protected String prefixName(String s)
  {
    if (this.usesTableNamePrefix())
    {
      return s;
    }
    else
    {
      return this.getVfsEntry().getBaseName() + "_" + s;
    }
  }
  // The list holds pairs: an index file followed by its list of index definitions.
  protected void removeColumnFromIndexes(ObjectArrayList indexes, int operation, Column fieldDefinition)
  {
    // The increment at the top of the loop skips the file entry, so i points at its definitions;
    // the loop's own increment moves on to the next file. Definitions are checked from the end, so
    // removing one does not skip another. Only operation 69 removes anything.
    if (indexes != null)
    {
      for (int i = 0; i < indexes.size(); i++)
      {
        i++;
        ObjectArrayList indexInfos = (ObjectArrayList)indexes.getElement(i);
        for (int j = indexInfos.size() - 1; j >= 0; j--)
        {
          if (this.matchesColumn((ColumnInfo)indexInfos.getElement(j), fieldDefinition))
          {
            switch (operation)
            {
              case 69:
                indexInfos.removeIndex(j);
                break;
              default:
                break;
            }

          }
        }
      }
    }
  }
  /**
   * The count is read before the file is closed. Without a side file it is 0.
   */
  protected int closeRecordFileAndGetCount(StorageConfig fi) throws SQLException
  {
    int nCount = 0;
    if (this.recordFile != null)
    {
      nCount = this.recordFile.getBufferLength();
      this.closeRecordFile();
    }
    return nCount;
  }
  protected int lookupRecordNumber(String sLobFile) throws SQLException
  {
    // Writes the prefixed name into the side file and returns that call's result, or 0 without a
    // side file.
    return this.recordFile != null ? this.recordFile.writeString(this.prefixName(sLobFile)) : 0;
  }
  /**
   * The base table supplies no columns, index definitions or temporary table. Subclasses that
   * support applyAlter override these.
   */
  protected Column[] getTableColumns()
  {
    return null;
  }
  protected void prepareAlter(ObjectArrayList indexDefList, StorageConfig fi) throws SQLException
  {
  }
  protected void writeTempTable(boolean actMode, VfsEntry tmpFilePathName, ObjectListBase defs, ObjectArrayList lobColumns, boolean keepLowerCase, StorageConfig fi, AbstractConnection handle) throws SQLException
  {
  }
  protected BaseTable createTempTable(int rowIdMode, VfsEntry tmpFilePathName, int log, StorageConfig fi, AbstractConnection handle) throws SQLException
  {
    return null;
  }
  protected void copyIndexes(BaseTable newTable, ObjectArrayList indexDefsBeforeAlter, Column[] tmpColumns, ObjectArrayList indexDefsAfterAlter, Column[] origColumns, int originalFieldCount, StorageConfig fi) throws SQLException
  {
  }
  protected ObjectArrayList getIndexDefinitions(StorageConfig fi) throws SQLException
  {
    return null;
  }
  protected boolean matchesColumn(ColumnInfo indexDef, Column fDef)
  {
    return false;
  }
  protected int getDefaultFlags(VfsEntry keyFile, StorageConfig fi)
  {
    return 0x65;
  }
  protected SegmentedIndex[] openIndexes(int nFileVersion, PositionedStorage[] pInt2s, int log, StorageConfig fi) throws SQLException
  {
    // Opens the index tables with type byte 0x30 and the connection's charset.
    return DbfTable.openTables(pInt2s, log, (short)0x30, fi, fi.charset);
  }
  protected abstract void loadEntries(FileSetResource rawKeys, VfsEntry idxFile, NodeCache countDef, int actFlags) throws SQLException;
  protected abstract ValueFetcher getFetcher();
  /** The monitor under which a row is made the current one and its index keys are evaluated. */
  protected final Object getLock()
  {
    return this;
  }
  protected abstract void setCurrentKey(long recordId, Object key);
  /**
   * Checks a unique index for a clash. Under the fetcher's monitor the row is set to oFetchKey,
   * and the index expression is evaluated if the index filter accepts it; when the filter rejects
   * the row, nothing is checked. When oKeyValue is given and produces the same key, the key did
   * not change and the check ends. Otherwise the stored record for that key is looked up, and
   * transaction or cached-row tables may give their own answer.
   */
  protected void checkDuplicateKey(AbstractTableAccess kvTable, SegmentedIndex keyTable, long nRowId, Object oKeyValue, Object oFetchKey, int timeout, int nSqlType, String sCharsetToUse) throws SQLException
  {
    RangeLock lock = keyTable.openCursor(this.rowIdMode, false, timeout);
    try
    {
      Object fetchedValue = null;
      Object oldValue = null;
      // Setting the current key and evaluating it happen under one monitor, so no other thread can
      // move the row in between.
      synchronized (this.getFetcher())
      {
        this.setCurrentKey(nRowId, oFetchKey);
        if (keyTable.getExtraData() == null || Operators.matches(keyTable.getExtraData(), nSqlType, sCharsetToUse))
        {
          oldValue = Operators.evaluate(keyTable.getUserData(), nSqlType, sCharsetToUse);
        }
        else
        {
          return;
        }
      }
      if (oKeyValue != null)
      {
        synchronized (this.getFetcher())
        {
          this.setCurrentKey(nRowId, oKeyValue);
          if (keyTable.getExtraData() == null || Operators.matches(keyTable.getExtraData(), nSqlType, sCharsetToUse))
          {
            fetchedValue = Operators.evaluate(keyTable.getUserData(), nSqlType, sCharsetToUse);
            if (ObjectUtil.valuesEqual(oldValue, fetchedValue, false))
            {
              return;
            }
          }
        }
      }

      byte[] arExistingKey = keyTable.readBytes(oldValue, nSqlType, sCharsetToUse);
      long int64 = keyTable.bytesToRecord(arExistingKey);
      if (kvTable instanceof TransactionTable)
      {
        int64 = ((TransactionTable)kvTable).writeRow(keyTable, (int)int64, arExistingKey, oldValue, nSqlType, sCharsetToUse);
      }
      else if (kvTable instanceof CachedRowTable)
      {
        int64 = ((CachedRowTable)kvTable).updateRow(keyTable, int64, arExistingKey, oldValue, nSqlType, sCharsetToUse);
      }


      // 0 means no record holds the key, and nRowId itself means the row found its own key. For
      // example, with nRowId 7 a result of 12 throws "conflict with record 12".
      if (int64 != 0L)
      {
        if (int64 != nRowId)
        {
          throw ErrorFactory.create("Failed to insert a duplicate key for conflict with record " + int64, 143360);
        }
      }

    }
    finally
    {
      // The index cursor lock is released on every path, including the early returns.
      RangeLock.release(lock);
    }
  }
  protected final void removeCursorIfListener(AbstractTableAccess kvTable)
  {
    if (kvTable instanceof ChangeListener)
    {
      this.removeCursor((ChangeListener)kvTable);
    }
  }
  public abstract void applyRowChange(ResultHandle cacheEntry) throws SQLException;
  public abstract void writeChange(ResultHandle cacheEntry, boolean talkSql) throws SQLException;
  /**
   * Cursors told when another access changes the table. Changes run under this list's monitor.
   */
  private ObjectArrayList activeCursors = new ObjectArrayList();
  /**
   * Pools that collect change events and row ids. Changes run under this list's monitor.
   */
  private ObjectArrayList listeners = new ObjectArrayList();

  /**
   * Clears cached query results first. When any cursor other than kvTable is active, a new pool is
   * registered as a listener. Every other cursor is removed, told onChange and added to the pool,
   * while kvTable stays active. For example, [A, K, B] with kvTable K: B is notified, K is removed
   * and appended again, A is notified, which leaves [K].
   */
  protected void notifyCursors(AbstractTableAccess kvTable) throws SQLException
  {
    if (this.resultCache != null)
    {
      this.resultCache.clear();
    }
    if (this.activeCursors.size() != 0)
    {
      if (this.activeCursors.size() > 1 || this.activeCursors.size() == 1 && this.activeCursors.getElement(0) != kvTable)
      {
        SessionPool av = new SessionPool(this);
        if (this.activeCursors.size() > 0)
        {
          this.addListener(av);
          synchronized (this.activeCursors)
          {
            for (int j = this.activeCursors.size() - 1; j >= 0; j--)
            {
              ChangeListener listener = (ChangeListener)this.activeCursors.removeIndex(j);
              // Because the walk goes backwards, the cursor appended at the end is not visited
              // again.
              if (listener == kvTable)
              {
                this.activeCursors.add(listener);
              }
              else
              {
                listener.onChange(av);
                av.addActive(listener);
              }
            }
          }
        }
      }
    }
  }
  protected final void addCursor(ChangeListener listener)
  {
    synchronized (this.activeCursors)
    {
      this.activeCursors.add(listener);
    }
  }
  protected final void removeCursor(ChangeListener listener)
  {
    synchronized (this.activeCursors)
    {
      this.activeCursors.removeObject(listener);
    }
  }
  private void addListener(SessionPool listener)
  {
    synchronized (this.listeners)
    {
      this.listeners.add(listener);
    }
  }
  protected final void removeListener(SessionPool listener)
  {
    synchronized (this.listeners)
    {
      this.listeners.removeObject(listener);
    }
  }
  /**
   * Reads the size without locking.
   */
  final boolean hasListeners()
  {
    return this.listeners.size() > 0;
  }
  /**
   * Each registered pool gets the same event object.
   */
  protected final void fireEvent(ValueWrapper event)
  {
    synchronized (this.listeners)
    {
      for (int i = 0; i < this.listeners.size(); i++)
      {
        SessionPool av = (SessionPool)this.listeners.getElement(i);
        av.enqueue(event);
      }
    }
  }
  protected final void notifyListeners(long recordId)
  {
    // The size check runs outside the lock, as a fast exit when there are no listeners. Each pool
    // then gets the boxed record id.
    if (this.listeners.size() > 0)
    {
      synchronized (this.listeners)
      {
        for (int i = 0; i < this.listeners.size(); i++)
        {
          SessionPool listener = (SessionPool)this.listeners.getElement(i);
          listener.registerKey(ObjectUtil.wrapLong(recordId));
        }
      }
    }
  }
}
