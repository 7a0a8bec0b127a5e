/*
 * Presents one spreadsheet sheet as a SQL table to the AbstractTable2 layer. Rows of a SheetBase
 * store are read by 1-based record numbers, and columns are found by header text, by column
 * letters or by "columnN" names. Inserts, updates and deletes either write straight into the store
 * and save it, or, in char modes 2, 4 and 8 with a transaction state of zero, are logged on the
 * ChangeTracker and queued as PageRequests for commitRecord or rollbackRecord to apply or undo
 * later. Row locks kept in rowLocks travel with those requests, and a static ObjectCache keyed by
 * source, flags and name hands out open tables.
 */
package com.valsalia.sql.excel;

import com.valsalia.sql.AbstractTable2;
import com.valsalia.sql.ColumnValue;
import com.valsalia.sql.ResultColumn;
import com.valsalia.sql.FormatSettings;
import com.valsalia.sql.KeyedArray;
import com.valsalia.sql.CellParser;
import com.valsalia.sql.IndexDefinition;
import com.valsalia.sql.TableHandle;
import com.valsalia.sql.ChangeTracker;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A table is only usable between its construction, which locks the session handle, and close,
 * which unlocks it and drops the store; checkOpen guards most entry points.
 */
public class ExcelTable extends AbstractTable2
{
  /**
   * One cache shared by every ExcelTable instance, built with a TableOpener; openTable looks
   * tables up in it and clearSharedCache empties it for all instances at once.
   */
  private transient static com.valsalia.concurrent.ObjectCache tableCache = new com.valsalia.concurrent.ObjectCache(new TableOpener());

  /**
   * The session handle locked in the constructor; close sets it back to null, and getDataSource
   * relies on that to return null for a closed table.
   */
  ExcelSession fileHandle = null;

  /**
   * The sheet's cells and rows; its row indexes are 0-based, so record number n is read and
   * written at row n - 1 throughout this class.
   */
  SheetBase rowStore = null;

  /**
   * Set from pageSize in the constructor; getOrCreateColumnInfo passes it to register and only
   * caches a column once the store holds more rows than this.
   */
  int cacheLimit = -1;
  /**
   * Passed as the header row number (1 for the first row, 0 for none) by getField, lookupIndex,
   * lookupTarget and executeStatement; alterTable writes renamed headers into row sheetIndex - 1.
   */
  int sheetIndex;
  /**
   * Handed to the store each time a column is registered in getOrCreateColumnInfo.
   */
  FormatSettings rowType;
  /**
   * Passed to readRow by readRecords; queryRows and readRowValues pass false instead.
   */
  boolean skipDeleted;
  /** The connection's fetch mode, taken on by applyInfo. */
  int fetchMode;

  /**
   * Columns already registered with the store, keyed as name + "&" + slot; created on first use
   * and dropped by close.
   */
  private com.valsalia.global.ObjectHashtable aliasCache;

  // The table's indexes by name, with the RECNO() and _rowid_ pseudo columns, and what keeps them.
  protected com.valsalia.sql.IndexMap indexes;
  /**
   * Created with capacity 200 together with the index map the first time initRowIdColumns runs
   * with initRowId set.
   */
  protected com.valsalia.global.ObjectHashtable lookup;
  /**
   * When set, it receives every insert, delete and update, both immediate and committed or rolled
   * back; createQuery calls it without a null check, so index queries need it set.
   */
  protected com.valsalia.sql.IndexChangeListener listener;
  /** Puts a value given for a column into a row as the sheet keeps it. */
  private final ValueSetter valueSetter = new ValueSetter(this);

  /**
   * Every instance returns the same static cache, so tables opened by one connection are visible
   * to the others.
   */
  protected com.valsalia.concurrent.ObjectCache getCache()
  {
    return tableCache;
  }

  /**
   * Drops every cached table of every instance, not just this one's.
   */
  protected final static void clearSharedCache()
  {
    tableCache.clear();
  }

  protected ExcelTable(String tableName, ExcelSession fileHandle,
                       SheetBase rowStore, String databasePrefix,
                       int pageSize, int sheetIndex,
                       boolean skipDeleted, FormatSettings rowType,
                       int flags, int charMode, int columnIndex, int rowId,
                       int records) throws SQLException
  {
    // The superclass receives the name, prefix, flags and record figures; everything below sets
    // this class's own state.
    super(tableName, databasePrefix, flags, charMode, columnIndex, rowId,
          records);
    cacheLimit = pageSize;
    this.sheetIndex = sheetIndex;
    this.skipDeleted = skipDeleted;
    this.rowType = rowType;
    // The handle is locked with 6 before it is stored. close() later calls release(6, 0) on the
    // same handle.
    fileHandle.acquire(6);
    this.fileHandle = fileHandle;
    // Only a write-capable open asks the handle for hasRecord(3); if that throws, the acquire(6)
    // just made is undone before rethrowing, so a table that never finished constructing leaves no
    // lock on the session.
    try
    {
      if (com.valsalia.concurrent.LockCounter.needsWriteLock(flags))
        this.fileHandle.hasRecord(3);
    }
    catch (SQLException e)
    {
      fileHandle.release(6, 0);
      throw e;
    }
    // The store is assigned only after the lock checks succeed, so a failed open never holds a
    // rowStore.
    this.rowStore = rowStore;
    reloadPending = false;
  }

  protected synchronized void applyInfo(com.valsalia.concurrent.ConnectionInfo info) throws
      SQLException
  {
    // Only the fetch mode is taken from the connection info; the other fields are read per call
    // from the info passed to each operation.
    fetchMode = info.fetchMode;
  }

  protected synchronized void initRowIdColumns(boolean initRowId,
                                               com.valsalia.concurrent.ConnectionInfo
                                               info) throws SQLException
  {
    // With initRowId false, neither indexes nor metaCache is touched, so metaCache keeps whatever
    // it held before.
    if (!initRowId)
      return;
    // The map and lookup table are created once and then reused by later calls.
    if (indexes == null)
    {
      indexes = new com.valsalia.sql.IndexMap();
      lookup = new com.valsalia.global.ObjectHashtable(200);
    }
    // AbstractTable2 plans a query over the same indexes as its metaCache.
    metaCache = indexes;
    // Pseudo columns are added only to an empty map, so calling this again does not register
    // RECNO() and _rowid_ twice; -2 and -1 are the slots openRecord and executeStatement test for.
    if (initRowId && indexes.size() == 0)
    {
      checkOpen();
      indexes.addIndex("RECNO()", -2);
      indexes.addIndex("_rowid_", -1);
    }
  }

  protected int resolveColumn(com.valsalia.sql.AbstractRowSet column,
                              com.valsalia.global.DottedName name) throws SQLException
  {
    // The header row comes from the result set's rowOffset rather than sheetIndex, so a result set
    // can name columns from a different row.
    return findColumnIndex(name.getName(), ( (ExcelResultSet) column).rowOffset);
  }

  protected ResultColumn lookupColumn(com.valsalia.sql.AbstractRowSet rowSet,
                                      int columnStart,
                                      String reusePolicy) throws SQLException
  {
    // columnStart serves both as the row-set index and as the sheet column slot, and the header
    // row is the result set's rowOffset.
    return createRecordCursor(rowSet, columnStart,
                              rowSet,
                              ( (ExcelResultSet) rowSet).rowOffset,
                              columnStart, reusePolicy);
  }

  protected com.valsalia.sql.common.ColumnMeta getField(int slot)
  {
    ExcelColumn sf = null;
    // A negative slot gives null; otherwise the column is named by its letters and registered with
    // sheetIndex as its header row.
    if (slot >= 0)
      sf = getOrCreateColumnInfo(CellReferences.columnLetters(slot), slot, sheetIndex);
    return sf;
  }

  protected int lookupIndex(com.valsalia.global.DottedName searchPath)
  {
    // Resolves a dotted name's last part against the table's own header row.
    return findColumnIndex(searchPath.getName(), sheetIndex);
  }

  /**
   * @param name String
   * @param headerRow int 表头的行号（1为第一行）
   * @return int
   */
  protected int findColumnIndex(String name, int headerRow)
  {
    // Names are tried in order: header cell text, then column letters, then, only with no header
    // row, "columnN". Header matching is case-insensitive and looks only at String or Date cells,
    // so a numeric header is never matched by name.
    if (headerRow > 0)
    {
      for (int i = 0; i < getColumnCount(); i++)
      {
        CellValue cell = rowStore.getCell(headerRow - 1, i);
        Object value = cell == null ? null : cell.getValue();
        if (value != null && (value instanceof String || value instanceof Date))
        {
          if (name.equalsIgnoreCase(value.toString()))
            return i;
        }
      }
    }
    // Falls back to column letters when no header cell matched; parseColumnIndex yields a negative
    // value when the name is not a letter reference.
    int i = CellReferences.parseColumnIndex(name);
    // The length above 6 ensures digits follow "column"; for example "Column3" gives 3 - 1 = 2. A
    // non-numeric suffix makes parseInt throw, and the empty catch leaves i negative, so the name
    // resolves to -1.
    if (i < 0 && headerRow == 0 && name.length() > 6 && name.toLowerCase().
        startsWith("column"))
    {
      try
      {
        i = Integer.parseInt(name.substring(6)) - 1;
      }
      catch (Exception e)
      {
      }
    }
    // Any result past the sheet's width, from whichever rule, becomes -1; for example "column9" on
    // a 5-column sheet gives 8, which is rejected.
    if (i < 0 || i >= getColumnCount())
      return -1;
    return i;
  }

  protected ResultColumn lookupTarget(com.valsalia.sql.RowSource linkFields,
                                      int rowSetIndex,
                                      com.valsalia.sql.common.ObjectName tableName,
                                      int slot,
                                      String reusePolicy) throws SQLException
  {
    // Target columns always use the table's own header row.
    return createRecordCursor(linkFields, rowSetIndex, tableName,
                              sheetIndex, slot, reusePolicy);
  }

  private ResultColumn createRecordCursor(com.valsalia.sql.RowSource linkFields,
                                          int rowSetIndex,
                                          com.valsalia.sql.common.ObjectName tableName,
                                          int headerRow, int slot,
                                          String reusePolicy) throws
      SQLException
  {
    // The short name is the header cell's text when that cell holds a String or Date, otherwise
    // the column letters; for example slot 0 with an empty header gives the letters of column 0.
    checkOpen();
    String shortName = null;
    if (headerRow > 0)
    {
      CellValue cell = rowStore.getCell(headerRow - 1, slot);
      Object value = cell == null ? null : cell.getValue();
      if (value != null && (value instanceof String || value instanceof Date))
        shortName = value.toString();
    }
    if (shortName == null)
      shortName = CellReferences.columnLetters(slot);
    // Each cursor is a new ExcelColumn2, but the ExcelColumn it wraps may be the shared cached
    // one.
    return new ExcelColumn2(linkFields, rowSetIndex, tableName,
                           getOrCreateColumnInfo(shortName, slot, headerRow),
                           reusePolicy);
  }

  /**
   * Synchronized so the lazy creation of aliasCache and the check-then-put below cannot race
   * between threads.
   */
  private synchronized ExcelColumn getOrCreateColumnInfo(String shortName,
      int slot, int headerRow)
  {
    // The slot is part of the key, so two columns with the same header text in different positions
    // get separate entries.
    String columnKey = shortName + "&" + slot;
    if (aliasCache == null)
      aliasCache = new com.valsalia.global.ObjectHashtable(22, true);
    ExcelColumn sf = (ExcelColumn) aliasCache.get(columnKey);
    if (sf == null)
    {
      sf = new ExcelColumn(shortName, slot);
      try
      {
        // A failing register is swallowed; the column is still returned but never cached, so the
        // next call builds and registers it again.
        rowStore.register(sf, cacheLimit, headerRow, rowType);
        // Caching happens only on sheets larger than cacheLimit; for example, with cacheLimit 100
        // and 50 rows, every call creates and registers a fresh ExcelColumn.
        if (rowStore.getRowCount() > cacheLimit)
          aliasCache.put(columnKey, sf);
      }
      catch (SQLException ignore)
      {
      }
    }
    return sf;
  }

  /** The table's fields, as the table layer counts them: the sheet's columns. */
  public int getCount()
  {
    // Same value as getColumnCount, counted from the store on every call.
    return getColumnCount();
  }

  /**
   * Gives back the lock owner holds on a record (its number in the key's bytes); a lock of another
   * owner stays. False only where giving it back fails.
   */
  protected boolean matches(Object owner, byte[] oid)
  {
    // The oid bytes are read as an int record number and boxed into the key rowLocks uses.
    Integer row = com.valsalia.global.KeyEquality.valueOf(com.valsalia.global.ByteCodec.bytesToInt(oid));
    com.valsalia.concurrent.ObjectList lock;
    synchronized (rowLocks)
    {
      lock = (com.valsalia.concurrent.ObjectList) rowLocks.get(row);
      // No lock, or one held by another owner, counts as success, so the caller treats the record
      // as free for this owner.
      if (lock == null || lock.getOwner() != owner)
        return true;
      // The entry leaves the map under the rowLocks monitor, while the release below runs after
      // the monitor is dropped, so releasing a lock never holds up other lookups in the map.
      rowLocks.remove(row);
    }
    try
    {
      com.valsalia.concurrent.ObjectList.release(lock);
      return true;
    }
    catch (SQLException e)
    {
      return false;
    }
  }

  /** Gives back every lock owner holds; one that fails to go doesn't keep the others. */
  protected void release(Object owner)
  {
    // Walks the key array taken before the loop, so removing entries inside the loop does not
    // change what is visited; each failing release is ignored and the loop moves on.
    Object[] rows = rowLocks.keys();
    for (int i = 0; i < rows.length; i++)
    {
      com.valsalia.concurrent.ObjectList lock = (com.valsalia.concurrent.ObjectList) rowLocks.get(rows[i]);
      if (lock != null && lock.getOwner() == owner)
      {
        rowLocks.remove(rows[i]);
        try
        {
          com.valsalia.concurrent.ObjectList.release(lock);
        }
        catch (SQLException ignored)
        {
        }
      }
    }
  }

  /** A sheet's table keeps nothing for a result set, so a closing one leaves nothing to drop. */
  protected void onStatementClose(com.valsalia.sql.TableBase tb)
  {
  }

  public int getColumnCount()
  {
    // Read from the store on every call, so it follows columns added or deleted by alterTable.
    return rowStore.getColumnCount();
  }

  public void close() throws SQLException
  {
    try
    {
      // The handle and store references are cleared in finally blocks, so they are dropped even if
      // super.close() or release throws. getDataSource() returns null afterwards.
      super.close();
      if (rowStore != null)
      {
      }
      synchronized (this)
      {
        try
        {
          if (fileHandle != null)
            fileHandle.release(6, 0);
        }
        finally
        {
          fileHandle = null;
        }
      }
    }
    finally
    {
      rowStore = null;
      aliasCache = null;
    }
  }

  protected com.valsalia.concurrent.ObjectList createRowLock(Object tablePath,
      int charMode,
      boolean lockEntire,
      int timeout) throws SQLException
  {
    // Here charMode carries the record number; it becomes the lock id through toRowId.
    return new com.valsalia.sql.RowLock(tablePath, toRowId(charMode), 1L, lockEntire);
  }

  protected long toRowId(int recordNumber) throws SQLException
  {
    // Sets bit 56 above the record number, so record 5 gives 0x0100000000000005 and numbers of
    // different records stay distinct.
    return 0x0100000000000000L + recordNumber;
  }

  public com.valsalia.concurrent.VirtualFile getDataSource()
  {
    // Returns null once close has cleared the handle.
    return fileHandle == null ? null : fileHandle.source;
  }

  protected ColumnValue createQuery(int slot,
                                    com.valsalia.sql.ColumnDef column,
                                    Object[] aliases,
                                    String columnName,
                                    com.valsalia.concurrent.
                                    ConnectionInfo info,
                                    String command) throws
      SQLException
  {
    // The slot's index definition and the condition's values go to the listener, which builds the
    // matching keys; the result is a KeyedArray named by the cache key.
    return new KeyedArray(columnName, listener.createKeys(
        (IndexDefinition) indexes.get(slot),
        column, aliases, info, command), 77);
  }

  /**
   * The records a condition on an index selects, cached under the condition and its value: on
   * RECNO() or _rowid_ the record numbers that meet it (buildFilter), on a named index what its
   * keys match.
   */
  protected ColumnValue openRecord(com.valsalia.sql.ResultGrid reader,
                                   com.valsalia.sql.ColumnDef column, int dataLen,
                                   com.valsalia.concurrent.ConnectionInfo info,
                                   String command) throws SQLException
  {
    // The condition's value is evaluated first, because the cache key is built from both the
    // column definition and that value; the same condition with another value caches separately.
    checkOpen();
    Object value = com.valsalia.expression.Expression.create(column.opCode, column.value,
        info.flags, command);
    String key = com.valsalia.sql.ColumnDef.cacheKey(column, value);
    // A cached result is returned at once, and such results are not cached a second time.
    ColumnValue rows = borrowCached(key, column.noCache);
    if (rows != null)
      return rows;
    // With no index map the slot is Integer.MIN_VALUE, so any query through here ends in the
    // inner-error branch.
    int slot = indexes == null ? Integer.MIN_VALUE :
        indexes.findLevel(column.indexExpr);
    // A named index gets its values as an array: an Object[] value is passed as is, and a single
    // value is wrapped as a one-element array.
    if (slot >= 0)
      rows = createQuery(slot, column, value instanceof Object[] ? (Object[]) value :
                         new Object[] {value}, key, info, command);
    else if (slot == -2 || slot == -1)
      rows = buildFilter(slot, column, value, key, info);
    else
      throw com.valsalia.global.ErrorFactory.create(
          "Inner error on query with index expression", 393216);
    // Only results built on this call reach here; noCache keeps them out of the cache.
    if (!column.noCache)
      putCache(key, rows);
    return rows;
  }

  /** The records of rows whose row, read into reader, meets the condition. */
  protected Object fetchValue(com.valsalia.sql.ResultGrid reader, ColumnValue rows,
                              com.valsalia.expression.Expression condition, int dataLen,
                              com.valsalia.concurrent.ConnectionInfo info, String command) throws
      SQLException
  {
    // Record numbers arrive as bytes in rows and are decoded one by one; rewind makes the scan
    // start at the first entry even if rows was read before.
    com.valsalia.global.IntArrayList records = new com.valsalia.global.IntArrayList();
    rows.rewind();
    while (rows.hasNext())
    {
      int record = com.valsalia.global.ByteCodec.toInt(rows.getBytes());
      // The null handle skips readRecords' lock checks; one row is read into reader's buffer and
      // the condition is evaluated against it, so a record past the last row (read count 0) is
      // never added.
      if (readRecords(null, record, 1, (com.valsalia.sql.RowResultBuffer) reader, 0) > 0 &&
          com.valsalia.aggregate.Converter.isTrue(condition, dataLen, command))
        records.add(record);
    }
    return records;
  }

  public int resolveIndex(boolean attendDeleted, int charMode) throws
      SQLException
  {
    // Both arguments are ignored; the result is the store's full row count.
    return rowStore.getRowCount();
  }

  protected Object convertValue(Object[] record, com.valsalia.sql.common.ColumnMeta sf,
                                int changeType, String command) throws SQLException
  {
    // The descriptor's length field serves as the value's position in record; a null or shorter
    // record gives null.
    ExcelColumn rs = ( (ExcelColumn2) sf).descriptor;
    Object o = null;
    if (record != null && record.length > rs.length)
      o = record[rs.length];
    // size() is compared against java.sql.Types codes here; only date, time and timestamp columns
    // whose cell holds a String are parsed through CellParser, and every other value is returned
    // as stored.
    switch (sf.size())
    {
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        if (o instanceof String)
          return CellParser.parseCell( (String) o, rs, command);
    }
    return o;
  }

  protected int readRecords(com.valsalia.sql.TableHandle tringeying, int charMode,
                            int recordCount,
                            com.valsalia.sql.RowResultBuffer result, int timeout) throws
      SQLException
  {
    checkOpen();
    // Lock checks run only for a caller's handle with commit policy 2, 4 or 8 and only when the
    // buffer does not skip locked rows; any requested record locked by another holder fails the
    // whole read.
    if (tringeying != null)
    {
      switch (tringeying.commitPolicy)
      {
        case 2:
        case 4:
        case 8:
          if (result.skipLocked)
            break;
          for (int i = 0; i < recordCount; i++)
          {
            if (isRowLocked(tringeying, charMode + i, timeout))
              throw com.valsalia.global.ErrorFactory.create("Failed to read Record of " +
                  (charMode + i) + " in " + this.getName() +
                  " since it has been locked by another process", 270338);
          }
          break;
      }
    }
    try
    {
      // A start outside 1..row count reads nothing and returns 0 rather than failing.
      if (charMode <= 0 || charMode > rowStore.getRowCount())
        return 0;
      charMode &= 2047;
      int count = 0;
      // Reads up to recordCount rows from the start record but stops at the last row, filling
      // result.rows from index 0; for example start 9, count 5 and 10 rows read records 9 and 10
      // and return 2.
      for (int p = charMode; p <= rowStore.getRowCount() && recordCount > 0;
           recordCount--, p++)
      {
        result.rows[count++] = rowStore.readRow(p - 1, skipDeleted);
      }
      return count;
    }
    catch (SQLException e)
    {
      // Store failures are rethrown with the start record and table name, chaining the original
      // exception.
      throw com.valsalia.global.ErrorFactory.create("Failed to go Rowid " +
                                              charMode + " of table " +
                                              getName() + ":" +
                                              e.getMessage(), e);
    }
  }

  protected boolean deleteRecord(com.valsalia.sql.TableResultSet column,
                                 int bufferIndex, boolean autoPrepare,
                                 com.valsalia.concurrent.ConnectionInfo info,
                                 String command) throws SQLException
  {
    // A call with autoPrepare false changes nothing and reports false.
    if (!autoPrepare)
      return false;
    checkOpen();
    TableHandle tringeying = column.getConnectionHandle();
    boolean needBackup;
    // Same mode split as updateRecord. Deferred modes with flags == 0 skip the store, and
    // everything else writes immediately after flushCache.
    switch (column.getCharMode())
    {
      case 2:
      case 4:
      case 8:
        if (tringeying.transactionState == 0)
        {
          needBackup = false;
          break;
        }
      default:
        needBackup = true;
        flushCache(column);
        break;
    }
    Object[] values;
    com.valsalia.concurrent.ObjectList lock = null;
    // A record number below 1 is refused only for an immediate write; a deferred delete goes on
    // without taking a row lock.
    if (bufferIndex < 1)
    {
      if (needBackup)
        throw com.valsalia.global.ErrorFactory.create(
            "Failed to delete because of an invalid record number: " +
            bufferIndex + "!", 393216);
    }
    else
      lock = acquireRowLock(tringeying, bufferIndex, false, info.timeout);
    // changeData
    try
    {
      // The values are read before deleting so they can be logged, queued and passed to the
      // listener; a null read means nothing to delete, and the finally block still releases the
      // lock.
      values = readRowValues(column, bufferIndex, needBackup, command);
      if (values == null)
        return false;
      if (needBackup)
      {
        // With a listener the store's deleted flag is passed as false; without one it is true only
        // in char mode 0.
        if (listener != null)
          rowStore.setDeleted(bufferIndex - 1, false);
        else
          rowStore.setDeleted(bufferIndex - 1,
                              column.getCharMode() == 0);
        rowStore.save();
        if (listener != null)
          listener.notifyDelete(bufferIndex, values, info.flags, command);
      }
      // For modes 2, 4 and 8 the change is logged and then falls through to queue a PageRequest,
      // which mode 1 also does. The lock goes into that request and the local reference is
      // cleared, so the finally block leaves it held until commit or rollback releases it.
      if (tringeying.transactionState == 0)
      {
        switch (column.getCharMode())
        {
          case 2:
          case 4:
          case 8:
            ( (ChangeTracker) column)
                .logChange(65,
                           new com.valsalia.sql.IndexKey(bufferIndex, values, null));
          case 1:
            tringeying.addPendingOp(new com.valsalia.sql.PageRequest(column,
                lock,
                65, bufferIndex, values, null,
                info.flags, info.timeout, command));
            lock = null;
        }
        // The revision moves only when the store was really written.
        if (needBackup)
          bumpRevision(column);
      }
    }
    catch (SQLException e)
    {
      throw com.valsalia.global.ErrorFactory.create("Failed to " +
                                              (autoPrepare ? "delete" : "recall")
                                              + " Record " +
                                              bufferIndex + " of table " +
                                              getName() + ":" +
                                              e.getMessage(), e);
    }
    finally
    {
      // Frees the row lock unless it was handed to a queued request above.
      releaseRowLock(bufferIndex, lock);
    }
    return true;
  }

  protected int insertRecord(com.valsalia.sql.TableResultSet column,
                             int[] columnIndexes, Object[] values,
                             com.valsalia.sql.BindParams result,
                             com.valsalia.concurrent.ConnectionInfo info,
                             String command) throws SQLException
  {
    checkOpen();
    int timeout = info.timeout;
    com.valsalia.sql.TableHandle tringeying = column.getConnectionHandle();
    boolean needBackup;
    int recordNumber;
    // Deferred inserts get their record number from the ChangeTracker up front; immediate ones get
    // it from the store's append below, and 0 stands until then.
    switch (column.getCharMode())
    {
      case 2:
      case 4:
      case 8:
        if (tringeying.transactionState == 0)
        {
          needBackup = false;
          recordNumber = ( (ChangeTracker) column).allocateRowId();
          break;
        }
      default:
        needBackup = true;
        flushCache(column);
        recordNumber = 0;
        break;
    }
    com.valsalia.concurrent.ObjectList lock = null;
    try
    {
      // The record spans the whole sheet width; each given value is placed at its column and then
      // passed through valueSetter, which stores it in the sheet's own form.
      Object[] record = new Object[getColumnCount()];
      for (int i = 0; i < columnIndexes.length; i++)
      {
        record[columnIndexes[i]] = values[i];
        valueSetter.setAt(record, columnIndexes[i], values[i]);
      }
      if (needBackup)
      {
        // The lock is taken only after append, since the new record number is not known before it.
        recordNumber =
            rowStore.append(record);
        rowStore.save();
        lock = acquireRowLock(tringeying, recordNumber, false, info.timeout);
        if (listener != null)
        {
          listener.notifyInsert(recordNumber, record, info.flags, command);
        }
      }
      // Same hand-off as in deleteRecord, with change kind 61 and the new record as the values.
      if (tringeying.transactionState == 0)
      {
        switch (column.getCharMode())
        {
          case 2:
          case 4:
          case 8:
            ( (ChangeTracker) column)
                .logChange(61,
                           new com.valsalia.sql.IndexKey(recordNumber, null, record));
          case 1:
            tringeying.addPendingOp(new com.valsalia.sql.PageRequest(column,
                lock,
                61, recordNumber, null, record,
                info.flags, info.timeout, command));
            lock = null;
        }
        if (needBackup)
          bumpRevision(column);
      }
      // When the caller asked for generated keys, an INTEGER "_rowid_" column and the row list are
      // set up on the first insert, and each insert adds one row with its encoded record number.
      if (com.valsalia.sql.BindParams.needsRowId(result))
      {
        if (result.rows == null)
        {
          result.rowIdColumn = new com.valsalia.sql.common.ColumnDescriptor(null, 0,
              "_rowid_",
              Types.INTEGER, 0, 11,
              0, 0, null);
          result.rows = new com.valsalia.global.ObjectArrayList(1);
        }
        result.rows.add((Object) new Object[]
                        {com.valsalia.global.KeyEquality.encode(recordNumber)});
      }
    }
    catch (SQLException e)
    {
      throw com.valsalia.global.ErrorFactory.create(
          "Failed to insert a new record into table  " + getName() + ":" +
          e.getMessage(), e);
    }
    finally
    {
      // Releases the lock taken after append unless a queued request now owns it.
      releaseRowLock(recordNumber, lock);
    }
    return recordNumber;
  }

  public void commitRecord(com.valsalia.sql.PageRequest page) throws SQLException
  {
    // Only deferred modes apply their queued changes here; the other modes already wrote the store
    // when the change was made.
    switch (page.owner.getCharMode())
    {
      case 2:
      case 4:
      case 8:
        break;
      default:
        return;
    }
    checkOpen();
    flushCache(page.owner);
    // The index allocated before commit is kept, so a failed insert can put it back in the page.
    int tempIndex = page.index;
    try
    {
      int recordNumber = 0;
      switch (page.kind)
      {
        // Kinds 61 and -65 append the queued record and store its real record number and a fresh
        // lock on the page; 65 sets the row's deleted flag; 64 replaces the row with the new
        // values. Each is saved at once.
        case 61:
        case -65:
          recordNumber = rowStore.append(page.values);
          rowStore.save();
          page.index = recordNumber;
          page.lock = acquireRowLock(page.owner.getConnectionHandle(),
                                     page.index, false, page.timeout);
          break;
        case 65:
          recordNumber = page.index;
          rowStore.setDeleted(recordNumber - 1, false);
          rowStore.save();
          break;
        case 64:
          recordNumber = page.index;
          rowStore.setRow(recordNumber - 1, page.values);
          rowStore.save();
          break;
      }
      bumpRevision(page.owner);
      if (listener != null)
      {
        switch (page.kind)
        {
          case 61:
          case -65:
            listener.notifyInsert(recordNumber, page.values,
                                  page.columns, page.extra);
            break;
          case 65:
            listener.notifyDelete(recordNumber, page.oldValues,
                                  page.columns, page.extra);
            return;
          case 64:
            listener.notifyUpdateCommit(recordNumber, page.oldValues,
                                        page.values, page.columns, page.extra);
            return;
        }
      }
    }
    catch (SQLException e)
    {
      // On a failed insert the lock just taken is released and the page returns to its allocated
      // index, leaving it as it was before commit.
      if (page.kind == 61 || page.kind == -65)
      {
        releaseRowLock(page.index, page.lock);
        page.lock = null;
        page.index = tempIndex;
      }
      // The wrapping error carries 262144 and chains the store's exception as the next one.
      SQLException ex = com.valsalia.global.ErrorFactory.create("Failed to commit Record " + page.index +
                                              " of table " + getName() + ":" +
                                              e.getMessage(), 262144);
      ex.setNextException(e);
      throw ex;
    }
  }

  public void rollbackRecord(com.valsalia.sql.PageRequest pr, boolean allowDirty) throws
      SQLException
  {
    // In a deferred mode without allowDirty nothing reached the store, so the ChangeTracker undoes
    // the change in memory and only the lock is released.
    switch (pr.owner.getCharMode())
    {
      case 2:
      case 4:
      case 8:
        if (allowDirty)
          break;
        ( (ChangeTracker) pr.owner).rollbackChange(pr);
        releaseRowLock(pr.index, pr.lock);
        pr.lock = null;
        return;
      default:
        break;
    }
    checkOpen();
    flushCache(pr.owner);
    try
    {
      int recordNumber = pr.index;
      // Undoes what was written: an insert (61 or -65) is marked through setDeleted, while a
      // delete (65) or update (64) gets its old values back through setRow.
      switch (pr.kind)
      {
        case 61:
        case -65:
          rowStore.setDeleted(recordNumber - 1, false);
          break;
        case 65:
        case 64:
          rowStore.setRow(recordNumber - 1, pr.oldValues);
          break;
      }
      bumpRevision(pr.owner);
      if (listener != null)
      {
        // The listener hears the inverse change: an undone insert as a delete, an undone delete as
        // an insert of the old values, and an undone update with new and old values swapped.
        switch (pr.kind)
        {
          case 61:
          case -65:
            listener.notifyDelete(recordNumber, pr.values,
                                  pr.columns, pr.extra);
            break;
          case 65:
            listener.notifyInsert(recordNumber, pr.oldValues,
                                  pr.columns, pr.extra);
            break;
          case 64:
            listener.notifyUpdateCommit(recordNumber, pr.values,
                                        pr.oldValues,
                                        pr.columns, pr.extra);
            break;
        }
      }
    }
    catch (SQLException e)
    {
      SQLException ex = com.valsalia.global.ErrorFactory.create("Failed to rollback Record " + pr.index +
                                              " of table " + getName() + ":" +
                                              e.getMessage(), 262144);
      ex.setNextException(e);
      throw ex;
    }
    finally
    {
      // The lock is released and cleared on the request whether or not the undo succeeded.
      releaseRowLock(pr.index, pr.lock);
      pr.lock = null;
    }
  }

  protected int updateRecord(com.valsalia.sql.TableResultSet q,
                             int bufferIndex, com.valsalia.sql.RowResultBuffer toBuffer,
                             Object dbColumns, Object[] values, Object[] rawValues,
                             int[] columnIndexes,
                             boolean doingFull,
                             com.valsalia.concurrent.ConnectionInfo info,
                             String command) throws SQLException
  {
    // deleteRecord is called here with autoPrepare false, which returns false at once, so a
    // doingFull call returns 0 before anything is read; an empty values array also returns 0.
    if (doingFull && (!deleteRecord(q, bufferIndex, false, info, command) ||
                      values.length == 0))
      return 0;
    checkOpen();
    TableHandle tringeying = q.getConnectionHandle();
    boolean needBackup;
    // Modes 2, 4 and 8 with tringeying.transactionState == 0 defer the write, so needBackup is false and the
    // store is untouched. Any other mode, or a nonzero flags value, falls into default and writes
    // at once.
    switch (q.getCharMode())
    {
      case 2:
      case 4:
      case 8:
        if (tringeying.transactionState == 0)
        {
          needBackup = false;
          break;
        }
      default:
        needBackup = true;
        flushCache(q);
        break;
    }
    com.valsalia.concurrent.ObjectList lock = null;
    if (bufferIndex < 1)
    {
      if (needBackup)
        throw com.valsalia.global.ErrorFactory.create(
            "Failed to update data because of an invalid record number: " +
            bufferIndex + "!", 393216);
    }
    else
      lock = acquireRowLock(tringeying, bufferIndex, false, info.timeout);
    // changeData
    try
    {
      // The old row is read before any change, and a copy goes into toBuffer at its position.
      Object[] oldRows = readRowValues(q, bufferIndex, needBackup, command);
      toBuffer.rows[toBuffer.position] = com.valsalia.global.ArrayUtil.copyArray(
          oldRows);
      toBuffer.clearRows(toBuffer.position, 1);
      // 更新
      int[] targetColumns;
      // An int[] lists one target column per value, and the positions in columnIndexes are
      // refilled from rawValues through Converter before use.
      if (dbColumns instanceof int[])
      {
        targetColumns = (int[]) dbColumns;
        if (columnIndexes != null)
        {
          for (int i = 0; i < columnIndexes.length; i++)
          {
            values[columnIndexes[i]] = com.valsalia.aggregate.Converter.convert(
                rawValues[columnIndexes[i]], info.flags, command);
          }
        }
      }
      else
      {
        // An int[][] lists a column group per value; a ValueList raw value is converted into as
        // many values as its group has columns.
        int[][] keys = (int[][]) dbColumns;
        if (columnIndexes != null)
        {
          for (int i = 0; i < columnIndexes.length; i++)
          {
            if (rawValues[columnIndexes[i]] instanceof com.valsalia.expression.ValueList)
            {
              com.valsalia.expression.ValueList av = (com.valsalia.expression.ValueList)
                  rawValues[columnIndexes[i]];
              values[columnIndexes[i]]
                  = av.convert(keys[columnIndexes[i]].length,
                               info.flags, command);
            }
            else
            {
              values[columnIndexes[i]] = com.valsalia.aggregate.Converter.convert(
                  rawValues[columnIndexes[i]], info.flags, command);
            }
          }
        }
        // flatten batch column lists into single columns and values
        com.valsalia.global.IntArrayList cc = new com.valsalia.global.IntArrayList(
            keys.length * keys[0].length);
        com.valsalia.global.ObjectArrayList cv = new com.valsalia.global.
                                             ObjectArrayList(keys.length *
            keys[0].length);
        // Groups are flattened into parallel column and value lists; for example keys {{0},{2,3}}
        // with values {a, {b, c}} give columns [0, 2, 3] and values [a, b, c]. A group whose value
        // is not an array of matching length fails with 139299.
        for (int i = 0; i < keys.length; i++)
        {
          if (keys[i].length == 1)
          {
            cc.add(keys[i][0]);
            cv.add(values[i]);
          }
          else
          {
            if (! (values[i] instanceof Object[]))
            {
              throw com.valsalia.global.ErrorFactory.create(
                  "Update batch column list need " +
                  keys[i].length +
                  " values", 139299);
            }
            Object[] bodyVals = (Object[]) values[i];
            if (bodyVals.length != keys[i].length)
              throw com.valsalia.global.ErrorFactory.create(
                  "The value count of update batch column list should be " +
                  keys[i].length + ", not " +
                  bodyVals.length, 139299);
            for (int j = 0; j < keys[i].length; j++)
            {
              cc.add(keys[i][j]);
              cv.add(bodyVals[j]);
            }
          }
        }
        targetColumns = cc.toArray();
        values = cv.toArray();
      }
      // check updates
      if (oldRows != null)
      {
        // Targets whose new value equals the stored one are dropped, and i is stepped back so the
        // shifted next entry is not skipped; if none remain, the record is reported updated
        // without any write.
        for (int i = 0; i < targetColumns.length; i++)
        {
          if (targetColumns[i] < oldRows.length &&
              com.valsalia.global.KeyEquality.equalAt(oldRows[
              targetColumns[i]], values[i], false, command))
          {
            targetColumns = com.valsalia.global.ArrayUtil.removeIntAt(
                targetColumns,
                i);
            values = com.valsalia.global.ArrayUtil.removeObjectAt(values, i);
            i--;
          }
        }
        if (targetColumns.length == 0)
          return bufferIndex;
      }
      // The new row starts as a copy of the old one, cut to the sheet's width, so untouched
      // columns keep their values.
      Object[] newValues
          = new Object[getColumnCount()];
      if (oldRows != null)
      {
        // should put original data
        System.arraycopy(oldRows, 0, newValues, 0,
                         (oldRows.length > getColumnCount()) ?
                         getColumnCount() :
                         oldRows.length);
      }
      // valueSetter stores each value in the sheet's form, and values[i] takes that converted form
      // so the cells written and the logged values match the row.
      for (int i = 0; i < targetColumns.length; i++)
      {
        valueSetter.setAt(newValues, targetColumns[i], values[i]);
        values[i] = newValues[targetColumns[i]];
      }
      // A second equality check on whole rows catches values that only became equal after
      // conversion.
      if (com.valsalia.global.KeyEquality.equalArrays(oldRows, newValues, false))
      {
        return bufferIndex;
      }
      else
      {
        if (needBackup)
        {
          // Only the changed cells are written, followed by a single save; the listener gets a
          // view of just those target columns.
          for (int i = 0; i < targetColumns.length; i++)
          {
            rowStore.setCell(bufferIndex - 1, targetColumns[i], values[i]);
          }
          rowStore.save();
          if (listener != null)
            listener.notifyUpdate(listener.createView(this,
                targetColumns, false), bufferIndex, oldRows, newValues,
                                  info.flags, command);
        }
        // Same hand-off as in deleteRecord, with kind 64 and the old and new rows.
        if (tringeying.transactionState == 0)
        {
          switch (q.getCharMode())
          {
            case 2:
            case 4:
            case 8:
              ( (ChangeTracker) q)
                  .logChange(64,
                             new com.valsalia.sql.IndexKey(bufferIndex,
                  oldRows, newValues));
            case 1:
              tringeying.addPendingOp(new com.valsalia.sql.PageRequest
                                    (q, lock,
                                     64,
                                     bufferIndex,
                                     oldRows, newValues, info.flags,
                                     info.timeout, command));
              lock = null;
          }
          if (needBackup)
            bumpRevision(q);
        }
      }
      return bufferIndex;
    }
    finally
    {
      releaseRowLock(bufferIndex, lock);
    }
  }

  /** The locks the table's changes hold (record 0 the whole table's), one RowReference each. */
  public void collectRows(java.util.Vector rows) throws SQLException
  {
    if (isClosed())
      return;
    // The entries come as two parallel arrays, keys (record numbers) at [0] and lock objects at
    // [1]; a closed table contributes nothing.
    Object[][] pairs = rowLocks.entries();
    for (int i = 0; i < pairs[0].length; i++)
      rows.addElement(new com.valsalia.sql.RowReference(
          ( (com.valsalia.concurrent.ObjectList) pairs[1][i]).getOwner(), this, null,
          ( (Number) pairs[0][i]).intValue(), getLockStatus()));
  }

  /**
   * The locks as rows: the record number, the record's values (none for the table's own lock), the
   * lock status and the RowReference itself.
   */
  protected java.sql.ResultSet queryRows(java.util.Vector locks, String sql) throws SQLException
  {
    // Columns are the record number, each sheet column, the status text and the RowReference
    // object itself, giving the sheet's width plus 3.
    int count = getColumnCount();
    com.valsalia.sql.common.ColumnDescriptor[] columns =
        new com.valsalia.sql.common.ColumnDescriptor[count + 3];
    columns[0] = new com.valsalia.sql.common.ColumnDescriptor(null, 0, "RECORD NUMBER", Types.INTEGER, 1, 8, 0, 0, sql);
    for (int i = 0; i < count; i++)
      columns[i + 1] = ResultColumn.toColumn(getField(i), sql);
    columns[count + 1] = new com.valsalia.sql.common.ColumnDescriptor(null, 0, "STATUS", Types.VARCHAR, 1, 40, 0, 0, sql);
    columns[count + 2] = new com.valsalia.sql.common.ColumnDescriptor(null, 0, "STATUS", Types.JAVA_OBJECT, 1, 40, 0, 0, sql);
    com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList(locks.size());
    for (int i = 0; i < locks.size(); i++)
    {
      com.valsalia.sql.RowReference lock = (com.valsalia.sql.RowReference) locks.elementAt(i);
      Object[] row = new Object[count + 3];
      row[0] = com.valsalia.global.KeyEquality.valueOf(lock.recordNumber);
      // Record values are filled only for numbers within 1..row count, so the table's own lock at
      // record 0 leaves those columns null; each value goes through convertValue so date strings
      // come out parsed.
      if (lock.recordNumber > 0 && lock.recordNumber <= rowStore.getRowCount())
      {
        Object[] record = rowStore.readRow(lock.recordNumber - 1, false);
        for (int j = 0; j < count; j++)
          row[j + 1] = convertValue(record, getField(j), 0, sql);
      }
      row[count + 1] = lock.getStatus();
      row[count + 2] = lock;
      rows.add( (Object) row);
    }
    return new com.valsalia.sql.common.MemoryResultSet(columns, rows, sql);
  }

  protected boolean isRowVisible(int charMode) throws SQLException
  {
    // Fails on a closed table before the superclass does its check.
    checkOpen();
    return super.isRowVisible(charMode);
  }

  protected int executeStatement(int charMode, String fieldName, Object[] dbValues) throws
      SQLException
  {
    checkOpen();
    // Without an index map every name gives 0.
    if (indexes == null)
      return 0;
    int slot = indexes.indexOf(fieldName);
    if (slot < 0)
    {
      // Slots -2 and -1, under which initRowIdColumns registers RECNO() and _rowid_, give 2; other
      // unknown names are passed to runCallable with the table's header row when values are given,
      // and give 0 otherwise.
      if (slot == -2 || slot == -1)
        return 2;
      else if (dbValues != null)
        return runCallable(charMode, fieldName, dbValues, sheetIndex);
      else
        return 0;
    }
    // A named index reports its own definition's flags.
    return ( (IndexDefinition) indexes.get(slot)).getFlags();
  }

  public boolean upgradeAccessMode(int flags) throws SQLException
  {
    try
    {
      // The same flags return true at once, before the open check, so this succeeds even on a
      // closed table.
      if (lockState == flags)
        return true;
      checkOpen();
      // A write-capable mode repeats the constructor's hasRecord(3) request, and lockState changes
      // only after it succeeds.
      if (com.valsalia.concurrent.LockCounter.needsWriteLock(flags))
        fileHandle.hasRecord(3);
      lockState = flags;
      return true;
    }
    catch (SQLException e)
    {
      // Every failure is reported as an upgrade from "r" to "rw", whatever flags were asked for.
      throw com.valsalia.global.ErrorFactory.create(
          "Failed to upgrade the access mode of " + getName() +
          " table from \"r\" to \"rw\"", e);
    }
  }

  protected final static ExcelTable openTable(int flags,
                                              com.valsalia.concurrent.VirtualFile
                                              event,
                                              String name, ExcelDatabase fileHandle,
                                              int charMode,
                                              com.valsalia.concurrent.
                                              ConnectionInfo info) throws
      SQLException
  {
    // The cache key combines source, flags and name, so the same sheet opened with other flags is
    // a separate table.
    String key = buildKey(event, flags, name);
    // open the table through the shared cache
    Object rv = tableCache.getOrCreate(key, flags, new Object[]
                                     {event, name, fileHandle}, charMode, info);
    // The cache signals a timed-out open with a sentinel value rather than an exception; it
    // becomes error 721152 naming the timeout.
    if (rv == com.valsalia.global.Constants.TIMED_OUT)
      throw com.valsalia.global.ErrorFactory.create("Timeout Interrupted Exception: beyond "
                                              + info.timeout +
                                              " msecs to open a table of " +
                                              event.getBaseName() + ".",
                                              721152);
    return (ExcelTable) rv;
  }

  // ///////////////////////////Change Support
  private Object[] readRowValues(com.valsalia.sql.TableResultSet c, int bufferIndex,
                                 boolean backup, String command) throws
      SQLException
  {
    Object[] oldValues = null;
    // A positive record number reads the stored row, deleted rows included; any other number
    // leaves the stored values null.
    if (bufferIndex > 0)
    {
      oldValues = rowStore.readRow(bufferIndex - 1, false);
    }
    // In deferred mode the ChangeTracker builds the values as this connection's pending changes
    // show them, starting from the stored row or null.
    if (!backup)
    {
      oldValues = ( (ChangeTracker) c).buildRecordValues(
          bufferIndex, oldValues);
    }
    return oldValues;
  }

  protected int alterTable(com.valsalia.global.HashTable ddl, ExcelDatabase fileHandle) throws
      SQLException
  {
    checkOpen();
    // Saves the store before any column work.
    rowStore.save();
    try
    {
      // Entry 92 holds rename pairs {old name, new name}; each old name is found through the
      // database's header row, and the new name is written into row sheetIndex - 1, only when
      // sheetIndex is above 0.
      com.valsalia.global.AbstractArrayList list = (com.valsalia.global.AbstractArrayList) ddl.
          get(92);
      if (list != null)
      {
        for (int i = 0; i < list.size(); i++)
        {
          String[] uc = (String[]) list.get(i);
          int slot = findColumnIndex(uc[0], fileHandle.firstRowNames);
          if (slot < 0)
            throw com.valsalia.global.ErrorFactory.create("Invalid column: " + uc[0],
                213249);
          if (sheetIndex > 0)
            rowStore.setCell(sheetIndex - 1, slot, uc[1]);
        }
      }
    }
    catch (SQLException e)
    {
      throw com.valsalia.global.ErrorFactory.create("Failed to alter table " + getName() + ":" + e.getMessage(), e);
    }
    com.valsalia.global.AbstractArrayList add = (com.valsalia.global.AbstractArrayList) ddl.
        get(91);
    com.valsalia.global.AbstractArrayList chg = (com.valsalia.global.AbstractArrayList) ddl.
        get(94);
    com.valsalia.global.AbstractArrayList del = (com.valsalia.global.AbstractArrayList) ddl.
        get(66);
    // With no add, change or drop lists, only renames were asked for, and the result is 1.
    if (add == null && chg == null && del == null)
      return 1;
    com.valsalia.global.ObjectArrayList defs = new com.valsalia.global.ObjectArrayList();
    com.valsalia.global.IntHashtable posMap = new com.valsalia.global.IntHashtable(5, true);
    // Each existing column becomes a pair {new definition, current field}; added columns are
    // appended as {definition, null}, and posMap records where each added name sits.
    for (int i = 0; i < getColumnCount(); i++)
    {
      defs.add((Object) new Object[]
               {null, getField(i)});
    }
    // ///////////// ADD
    if (add != null)
    {
      for (int i = 0; i < add.size(); i++)
      {
        com.valsalia.sql.DataType field = (com.valsalia.sql.DataType) add.get(i);
        // A name that already resolves to a column is refused; a name added twice in one statement
        // keeps only its last definition through posMap.
        int co = findColumnIndex(field.describe(), fileHandle.firstRowNames);
        if (co >= 0 && co < getColumnCount())
          throw com.valsalia.global.ErrorFactory.create("Refuse to add an existed column "
                                                  + field.describe(), 213249);
        int ci = posMap.get(field.describe());
        if (ci < 0)
        {
          posMap.put(field.describe(), defs.size());
          defs.add((Object) new Object[]
                   {field, null});
        }
        else
        {
          Object[] def = (Object[]) defs.getElement(ci);
          def[0] = field;
        }
      }
    }

    // ///////////// CHANGE
    if (chg != null)
    {
      for (int i = 0; i < chg.size(); i++)
      {
        com.valsalia.sql.DataType bo = (com.valsalia.sql.DataType) chg.get(i);
        int slot = findColumnIndex(bo.describe(), fileHandle.firstRowNames);
        Object[] def = null;
        // A changed column is looked for among existing columns first, then among those added in
        // this statement; a name found in neither is refused.
        if (slot >= 0)
          def = (Object[]) defs.getElement(slot);
        else
        {
          slot = posMap.get(bo.describe());
          if (slot < 0)
            throw com.valsalia.global.ErrorFactory.create("Refuse to modify an inexistent column " +
                                                    bo.describe(), 213249);
          def = (Object[]) defs.getElement(slot);
        }
        def[0] = bo;
      }
    }

    // ///////////// DROP
    if (del != null)
    {
      for (int i = 0; i < del.size(); i++)
      {
        String name = (String) del.get(i);
        // Dropped names are resolved against the table's own header row; a position beyond the
        // known columns is skipped, and a found entry gets both halves nulled to mark it dropped.
        int slot = findColumnIndex(name, sheetIndex);
        Object[] def = null;
        if (slot >= 0)
        {
          if (slot >= defs.size())
            continue;
          def = (Object[]) defs.getElement(slot);
        }
        else
        {
          slot = posMap.get(name);
          if (slot < 0)
            throw com.valsalia.global.ErrorFactory.create("Refuse to drop an inexistent column "
                                                    + name, 213249);
          def = (Object[]) defs.getElement(slot);
        }
        def[0] = null;
        def[1] = null;
      }
    }
    // remove dropped columns
    for (int i = defs.size() - 1; i >= 0; i--)
    {
      Object[] def = ( (Object[]) defs.getElement(i));
      if (def[0] == null && def[1] == null)
      {
        defs.deleteAt(i);
        rowStore.deleteColumn(i);
      }
    }
    // A table left with no columns returns -1.
    if (defs.size() == 0)
      return -1;
    for (int i = 0; i < defs.size(); i++)
    {
      Object[] def = (Object[]) defs.getElement(i);
      // An existing column that was redefined gets its header rewritten only when the new
      // description differs and the database has a header row.
      if (def[1] != null) // exist old
      {
        ExcelColumn e = (ExcelColumn) def[1];
        if (def[0] != null) // redefine
        {
          com.valsalia.sql.DataType d = (com.valsalia.sql.DataType) def[0];
          if (! (d.describeAs(fileHandle.getDatabaseName()).equals(e.getString())) &&
              fileHandle.firstRowNames > 0)
            rowStore.setCell(fileHandle.firstRowNames - 1, i,
                d.describeAs(fileHandle.getDatabaseName()));
        }
      }
      else // new column
      {
        // A new column gets its description written as its header when the database has a header
        // row.
        com.valsalia.sql.DataType d = (com.valsalia.sql.DataType) def[0];
        rowStore.removeColumn(i);
        if (fileHandle.firstRowNames > 0)
          rowStore.setCell(fileHandle.firstRowNames - 1, i,
              d.describeAs(fileHandle.getDatabaseName()));
      }
    }
    return 1;
  }
}
